/*
 * Defines eight compass sectors plus center and unknown, and derives each label and value from the
 * case with exhaustive when expressions, so adding a case forces every property to be updated. The
 * labels give Chinese names, palace and five-element names, and a position on an image read with
 * north at the top. Bearings come in through resolve and raw strings through fromRawValue, while
 * centerDegrees and opposite lead back out. Center and unknown have no bearing or house trigram,
 * and each is its own opposite.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlinx.serialization.Serializable

@Serializable
enum class HomeDirection {
    north,
    northeast,
    east,
    southeast,
    south,
    southwest,
    west,
    northwest,
    center,
    unknown;

    /**
     * The raw value is the case name, which is also the name kotlinx.serialization writes by
     * default for this enum, so renaming a case changes stored data and fromRawValue lookups.
     */
    val rawValue: String get() = name
    val id: String get() = rawValue

    val title: String get() = when (this) {
        north -> "正北"
        northeast -> "东北"
        east -> "正东"
        southeast -> "东南"
        south -> "正南"
        southwest -> "西南"
        west -> "正西"
        northwest -> "西北"
        center -> "中央"
        unknown -> "待确认"
    }

    val shortTitle: String get() = when (this) {
        north -> "北"
        northeast -> "东北"
        east -> "东"
        southeast -> "东南"
        south -> "南"
        southwest -> "西南"
        west -> "西"
        northwest -> "西北"
        center -> "中"
        unknown -> "未定"
    }

    val palaceName: String get() = when (this) {
        north -> "坎"
        northeast -> "艮"
        east -> "震"
        southeast -> "巽"
        south -> "离"
        southwest -> "坤"
        west -> "兑"
        northwest -> "乾"
        center -> "中"
        unknown -> "未定"
    }

    val palaceFiveElement: String get() = when (this) {
        north -> "水"
        northeast, southwest, center -> "土"
        east, southeast -> "木"
        south -> "火"
        west, northwest -> "金"
        // Unknown has no element and yields an empty string rather than null.
        unknown -> ""
    }

    val houseTrigramName: String? get() = when (this) {
        north -> "坎宅"
        northeast -> "艮宅"
        east -> "震宅"
        southeast -> "巽宅"
        south -> "离宅"
        southwest -> "坤宅"
        west -> "兑宅"
        northwest -> "乾宅"
        center, unknown -> null
    }

    /**
     * Positions assume north is at the top of the picture, so east is on the right and southwest
     * is at the lower left.
     */
    val imagePositionTitle: String get() = when (this) {
        north -> "图片上方"
        northeast -> "图片右上方"
        east -> "图片右侧"
        southeast -> "图片右下方"
        south -> "图片下方"
        southwest -> "图片左下方"
        west -> "图片左侧"
        northwest -> "图片左上方"
        center, unknown -> "图片中的位置待确认"
    }

    val imagePositionShortTitle: String get() = when (this) {
        north -> "上方"
        northeast -> "右上"
        east -> "右侧"
        southeast -> "右下"
        south -> "下方"
        southwest -> "左下"
        west -> "左侧"
        northwest -> "左上"
        center, unknown -> "待确认"
    }

    val northOnImageTitle: String get() = when (this) {
        center, unknown -> "北方位置待确认"
        else -> "北方在$imagePositionTitle"
    }

    /**
     * Bearings run clockwise from north in 45° steps and match the sectors that resolve returns.
     */
    val centerDegrees: Double? get() = when (this) {
        north -> 0.0
        northeast -> 45.0
        east -> 90.0
        southeast -> 135.0
        south -> 180.0
        southwest -> 225.0
        west -> 270.0
        northwest -> 315.0
        center, unknown -> null
    }

    val opposite: HomeDirection get() = when (this) {
        north -> south
        northeast -> southwest
        east -> west
        southeast -> northwest
        south -> north
        southwest -> northeast
        west -> east
        northwest -> southeast
        center -> center
        unknown -> unknown
    }

    companion object {
        /**
         * The match is exact and case-sensitive, so an unmatched string gives null rather than
         * unknown.
         */
        fun fromRawValue(raw: String): HomeDirection? = entries.firstOrNull { it.rawValue == raw }

        val allCases: List<HomeDirection> get() = entries.toList()

        // Maps a compass bearing to one of eight 45° sectors, each centred on its direction.
        fun resolve(degrees: Double): HomeDirection {
            // Kotlin's % keeps the sign, so negatives get 360 added. The 22.5 shift moves sector
            // edges onto multiples of 45. For example, -10 gives 350, then 372.5 % 360 = 12.5, and
            // 12.5 / 45 = 0.28, which is index 0 (north). For 30, (30 + 22.5) / 45 = 1.17, which
            // is northeast.
            val normalized = ((degrees % 360.0) + (if (degrees < 0) 360.0 else 0.0) + 22.5) % 360.0 / 45.0
            val index = floor(normalized).toInt()
            val order = listOf(north, northeast, east, southeast, south, southwest, west, northwest)
            // The clamp keeps the index within 0..7. For example, a NaN bearing converts to 0 and
            // resolves to north.
            return order[min(max(index, 0), order.size - 1)]
        }
    }
}
