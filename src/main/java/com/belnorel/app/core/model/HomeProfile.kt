/*
 * Builds the home screen's compact chart model from a network ProfileDTO. The companion's invoke
 * cleans the name, location, birth text and pillar list. It replaces any missing field with fixed
 * placeholder text. It also works out which API birth time to keep: the true solar time when the
 * flag is on and a value is present, otherwise the plain birth time. The model then derives
 * display values from its stored fields, such as the role label, the pending-hour flag and the
 * year-branch watermark.
 */
package com.belnorel.app.core.model

import com.belnorel.app.core.network.ProfileDTO
import com.belnorel.app.core.util.graphemePrefix
import com.belnorel.app.core.util.trimmingWhitespacesAndNewlines
import kotlinx.serialization.Serializable

/** 首页简约命盘 UI 模型。 */
@Serializable
data class HomeProfile(
    val id: String,
    val name: String,
    val avatarText: String,
    val zodiac: String,
    val structure: String,
    val dayMaster: String,
    val birthSummary: String,
    val location: String,
    val baZi: List<String>,
    val gender: Int,
    val apiBirthTime: String?,
    val rawBirthTime: String? = apiBirthTime,
    val calibratedBirthTime: String? = null,
    val useTrueSolarTime: Boolean = false,
    /** 时间精度字段：block(时柱待定) / unknown(暂不确定) 等 */
    val hourPrecision: String? = null,
    /** 命盘关系原始值 */
    val role: String? = null,
    /** 创建时间 */
    val createdAt: String? = null
) {
    /**
     * The raw values "brother" and "sister" both map to the sibling label. Any other value is
     * looked up through ProfileRole.fromRawValue, and a null role gives a null label.
     */
    fun getRoleLabel(): String? = when (role) {
        "brother", "sister" -> ProfileRole.sibling.label
        else -> role?.let { ProfileRole.fromRawValue(it) }?.label
    }

    /** 时柱是否待定 */
    val isHourPending: Boolean get() = hourPrecision == "block" || hourPrecision == "unknown"

    /** 是否为预览命盘 */
    val isPreview: Boolean get() = id.startsWith("preview-")

    /** 本命年地支水印：首柱的第二个字符。 */
    val yearBranchWatermark: String
        get() {
            // The watermark is empty when there is no first pillar.
            val yearPillar = baZi.firstOrNull() ?: return ""
            // The text is split into code points rather than chars, so one character outside the
            // BMP still counts as a single element.
            val codePoints = yearPillar.trimmingWhitespacesAndNewlines().codePoints().toArray()
            if (codePoints.size < 2) return ""
            // Returns the second code point of the first pillar, so "庚午" gives "午". A pillar with
            // fewer than two code points gives "" instead.
            return String(Character.toChars(codePoints[1]))
        }

    companion object {
        /** 本人命盘缺省姓名占位 */
        const val selfPlaceholderName = "我"

        /** 预览命盘。 */
        val sample = HomeProfile(
            id = "preview-shuyao",
            name = "舒遥",
            avatarText = "舒",
            zodiac = "属马",
            structure = "正官格",
            dayMaster = "乙木日主",
            birthSummary = "1990/05/10 12:00",
            location = "北京东城区",
            baZi = listOf("庚午", "辛巳", "乙亥", "壬午"),
            gender = 1,
            apiBirthTime = "1990-05-10 12:00:00",
            rawBirthTime = "1990-05-10 12:00:00",
            useTrueSolarTime = true
        )

        /** 预览列表。 */
        val previewList: List<HomeProfile> = listOf(sample)

        /** 创建时间最早的命盘。 */
        fun earliest(profiles: List<HomeProfile>): HomeProfile? =
            profiles.minWithOrNull { a, b -> (a.createdAt ?: "").compareTo(b.createdAt ?: "") }

        /**
         * Builds a greeting prefix from a name, so "舒遥" gives "舒遥，". A blank name or the self
         * placeholder "我" gives "" instead.
         */
        fun addressPrefix(name: String): String {
            val clean = name.trimmingWhitespacesAndNewlines()
            if (clean.isEmpty() || clean == selfPlaceholderName) return ""
            return "$clean，"
        }

        /**
         * Both birth times are normalized first. The resolved time is then chosen from them, and
         * rawBirthTime keeps the plain time when present, falling back to the resolved one.
         */
        operator fun invoke(dto: ProfileDTO): HomeProfile {
            val normalizedName = dto.name?.trimmingWhitespacesAndNewlines()
                ?.takeIf { it.isNotEmpty() }
                ?: "灵栖元气用户"
            val location = listOfNotNull(dto.provinceName, dto.cityName)
                .filter { it.isNotEmpty() }
                .joinToString(" ")
            val birthSummary = formatBirth(dto.birthTime)
            val baZiItems = parseBaZi(dto.baZi)
            val dtoApiTime = normalizeAPIBirthTime(dto.birthTime)
            val calibratedApiTime = normalizeAPIBirthTime(dto.trueSolarTime)
            val useTrueSolar = dto.useTrueSolarTime ?: false
            // Only an explicit true flag with a non-blank calibrated time selects the true solar
            // time.
            val resolvedApiTime = resolveAPIBirthTime(dtoApiTime, dto.useTrueSolarTime, calibratedApiTime)
            return HomeProfile(
                id = dto.id,
                name = normalizedName,
                avatarText = normalizedName.graphemePrefix(1),
                zodiac = dto.shengXiao?.let { "属$it" } ?: "生肖待加载",
                structure = dto.geJuName?.takeIf { it.isNotEmpty() } ?: "文化档案",
                dayMaster = dto.riZhuWuXing?.takeIf { it.isNotEmpty() }?.let { "${it}日主" } ?: "乙木日主",
                birthSummary = birthSummary.ifEmpty { "出生时间待补充" },
                location = location.ifEmpty { "常用地点待补充" },
                baZi = baZiItems.ifEmpty { listOf("庚午", "辛巳", "乙亥", "壬午") },
                gender = dto.gender ?: 1,
                apiBirthTime = resolvedApiTime,
                rawBirthTime = dtoApiTime ?: resolvedApiTime,
                calibratedBirthTime = calibratedApiTime,
                useTrueSolarTime = useTrueSolar,
                hourPrecision = dto.birthHourPrecision,
                role = dto.role,
                createdAt = dto.createdAt
            )
        }

        /**
         * Makes display text from an ISO-style time: "1990-05-10T12:30:00" becomes "1990-05-10
         * 12:30". Null or empty input gives "".
         */
        private fun formatBirth(value: String?): String {
            if (value.isNullOrEmpty()) return ""
            return value.replace("T", " ").replace(":00.000", "").replace(":00", "")
        }

        private fun parseBaZi(value: String?): List<String> {
            if (value.isNullOrEmpty()) return emptyList()
            // Separators are space, ASCII and full-width commas, the enumeration comma, pipe and
            // slash. For example, "庚午,辛巳 乙亥|壬午" yields four items, and empty pieces are dropped.
            return value.split(' ', ',', '，', '、', '|', '/')
                .map { it.trimmingWhitespacesAndNewlines() }
                .filter { it.isNotEmpty() }
        }

        private fun resolveAPIBirthTime(
            birthTime: String?,
            useTrueSolarTime: Boolean?,
            trueSolarTime: String?
        ): String? {
            if (useTrueSolarTime == true) {
                // If the true solar time is blank, control falls through to the plain birth time.
                normalizeAPIBirthTime(trueSolarTime)?.let { return it }
            }
            return normalizeAPIBirthTime(birthTime)
        }

        /**
         * Normalizes to "yyyy-MM-dd HH:mm:ss" form: "1990-05-10T12:00" becomes the 16-character
         * "1990-05-10 12:00", which then gets ":00" appended. Blank or null input returns null.
         */
        private fun normalizeAPIBirthTime(value: String?): String? {
            val clean = value?.trimmingWhitespacesAndNewlines()
                ?.replace("T", " ")
                ?.replace(".000", "")
                .orEmpty()
            if (clean.isEmpty()) return null
            return if (clean.length == 16) "$clean:00" else clean
        }
    }
}
