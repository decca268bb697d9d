/*
 * Holds editable, text-based form state for a home record, turns it into a validated request, and
 * can rebuild that state from a stored response. makeRequest trims and parses each field through
 * the companion helpers and throws a HomeArrangementValidationError at the first rule that fails,
 * so the order of the checks decides which message the user sees. Decimal values are rounded to
 * hundredths and id sets are sorted before they go out. fromHouse goes the other way, rendering
 * numbers as text so a saved record can be edited and submitted again.
 */
package com.belnorel.app.feature.tools.homearrangement

import com.belnorel.app.core.util.trimmingWhitespacesAndNewlines
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.LocalDate
import kotlin.math.ceil
import kotlin.math.floor

/**
 * Every field is a var so the form can edit the draft in place; numeric inputs stay as raw text
 * until makeRequest parses them.
 */
data class HomeArrangementDraft(
    var name: String = "",
    var residenceType: HomeResidenceType = HomeResidenceType.apartment,
    var provinceName: String = "",
    var cityName: String = "",
    var builtYearText: String = "",
    var lastRenovationYearText: String = "",
    var floorNumberText: String = "",
    var totalFloorsText: String = "",
    var areaM2Text: String = "",
    var bedroomCountText: String = "1",
    var residentCountText: String = "1",
    var layoutShape: HomeLayoutShape = HomeLayoutShape.unknown,
    var facingDegreesText: String = "",
    var facingSector: HomeDirection = HomeDirection.unknown,
    var mainDoorDegreesText: String = "",
    var mainDoorSector: HomeDirection = HomeDirection.unknown,
    var mainDoorNorthReference: HeadingReference = HeadingReference.estimated,
    var mainDoorHeadingAccuracyDegreesText: String = "",
    var mainDoorHeadingMeasuredAt: String? = null,
    var northReference: HeadingReference = HeadingReference.estimated,
    var headingAccuracyDegreesText: String = "",
    var headingMeasuredAt: String? = null,
    var residentProfileIds: Set<String> = emptySet(),
    var layoutItems: List<HomeLayoutItemDraft> = emptyList(),
    var primary: Boolean = false,
) {
    /**
     * Checks run in field order and the first failure throws, so a draft with several bad fields
     * reports only the earliest one.
     */
    fun makeRequest(): YangzhaiHouseRequest {
        val trimmedName = name.trimmingWhitespacesAndNewlines()
        // The name must be 1 to 32 UTF-16 chars after trimming; a blank name fails here.
        if (trimmedName.isEmpty() || trimmedName.length > 32) throw HomeArrangementValidationError.InvalidName
        val province = provinceName.trimmingWhitespacesAndNewlines()
        val city = cityName.trimmingWhitespacesAndNewlines()
        // Province and city must both be blank or both be filled; a province without a city is
        // rejected, and so is a city without a province.
        if (province.isEmpty() != city.isEmpty() || province.length > 64 || city.length > 64) {
            throw HomeArrangementValidationError.InvalidLocation
        }
        // The upper bound uses the device's current year, so a year one ahead of today is
        // accepted.
        val currentYear = LocalDate.now().year
        val builtYear = optionalInt(builtYearText, "建造年份")
        val reno = optionalInt(lastRenovationYearText, "大修年份")
        if (builtYear != null && builtYear !in 1800..(currentYear + 1)) throw HomeArrangementValidationError.InvalidNumber("建造年份应在 1800 至 ${currentYear + 1} 年之间")
        if (reno != null && reno !in 1800..(currentYear + 1)) throw HomeArrangementValidationError.InvalidNumber("最近大修年份应在 1800 至 ${currentYear + 1} 年之间")
        // This ordering check runs only when both years are present.
        if (reno != null && builtYear != null && reno < builtYear) throw HomeArrangementValidationError.InvalidNumber("最近大修年份不能早于建造年份")
        val floorNumber = optionalInt(floorNumberText, "所在楼层")
        val totalFloors = optionalInt(totalFloorsText, "总楼层")
        if (floorNumber != null && floorNumber <= 0) throw HomeArrangementValidationError.InvalidNumber("所在楼层需为正数")
        if (totalFloors != null && totalFloors <= 0) throw HomeArrangementValidationError.InvalidNumber("总楼层需为正数")
        // Floor numbers must be positive, and the current floor may equal the total floor count
        // but not exceed it.
        if (floorNumber != null && totalFloors != null && floorNumber > totalFloors) throw HomeArrangementValidationError.InvalidNumber("所在楼层不能高于总楼层")
        val area = optionalDouble(areaM2Text, "面积")
        if (area != null && (area <= 0 || area > 999999.99)) throw HomeArrangementValidationError.InvalidNumber("面积需在 0.01 至 999999.99 ㎡之间")
        // Area is checked both before and after rounding; for example 0.004 passes the first
        // check, rounds to 0.0 and is rejected by the second.
        val roundedArea = area?.roundedToHundredth()
        if (roundedArea != null && (roundedArea <= 0 || roundedArea > 999999.99)) throw HomeArrangementValidationError.InvalidNumber("面积需在 0.01 至 999999.99 ㎡之间")
        // Blank text parses to null and fails here, so both counts are required; the draft
        // defaults them to "1".
        val bedrooms = requiredBoundedInt(bedroomCountText, "卧室数量", 0..30)
        val residents = requiredBoundedInt(residentCountText, "常住人数", 0..30)
        val facingDegrees = degrees(facingDegreesText, "房屋朝向角度")
        val mainDoorDegrees = degrees(mainDoorDegreesText, "大门朝向角度")
        val doorAccuracy = optionalDouble(mainDoorHeadingAccuracyDegreesText, "门向罗盘精度")
        // The range is checked on the unrounded value; rounding 179.996 to 180.0 still stays
        // inside it.
        if (doorAccuracy != null && doorAccuracy !in 0.0..180.0) throw HomeArrangementValidationError.InvalidNumber("门向罗盘精度需在 0° 至 180° 之间")
        val roundedDoorAccuracy = doorAccuracy?.roundedToHundredth()
        val headingAccuracy = optionalDouble(headingAccuracyDegreesText, "罗盘精度")
        if (headingAccuracy != null && headingAccuracy !in 0.0..180.0) throw HomeArrangementValidationError.InvalidNumber("罗盘精度需在 0° 至 180° 之间")
        val roundedHeadingAccuracy = headingAccuracy?.roundedToHundredth()
        if (residentProfileIds.size > 12) throw HomeArrangementValidationError.InvalidNumber("一份宅档最多关联 12 份人物档案")
        if (layoutItems.size > 30) throw HomeArrangementValidationError.InvalidNumber("一份宅档最多记录 30 个空间落点")
        // Each layout item is normalized the same way: a blank name falls back to the kind's
        // title, the note is trimmed, and the direction text goes through the same 0–360 check as
        // the house headings.
        val normalizedItems = layoutItems.map { draft ->
            val name = draft.name.trimmingWhitespacesAndNewlines().ifEmpty { draft.kind.title }
            if (name.length > 32) throw HomeArrangementValidationError.InvalidNumber("空间「${draft.kind.title}」名称不能超过 32 个字")
            val note = draft.note.trimmingWhitespacesAndNewlines()
            if (note.length > 200) throw HomeArrangementValidationError.InvalidNumber("空间「$name」备注不能超过 200 个字")
            if (draft.usedByProfileIds.size > 12) throw HomeArrangementValidationError.InvalidNumber("单个空间最多关联 12 位使用者")
            // The profile-id set is sorted into a list so the request has a stable order whatever
            // the set's iteration order is.
            HomeLayoutItem(
                draft.id,
                draft.kind,
                name,
                draft.sector,
                degrees(draft.directionDegreesText, "空间朝向角度"),
                null,
                draft.usedByProfileIds.toList().sorted(),
                note,
            )
        }
        // When a heading in degrees is present, its sector is derived from HomeDirection.resolve
        // and the hand-picked sector is ignored; otherwise the picked sector is sent.
        return YangzhaiHouseRequest(
            name = trimmedName,
            residenceType = residenceType,
            provinceName = province,
            cityName = city,
            builtYear = builtYear,
            lastRenovationYear = reno,
            floorNumber = floorNumber,
            totalFloors = totalFloors,
            areaM2 = roundedArea,
            bedroomCount = bedrooms,
            residentCount = residents,
            layoutShape = layoutShape,
            facingDegrees = facingDegrees,
            facingSector = facingDegrees?.let { HomeDirection.resolve(it) } ?: facingSector,
            mainDoorDegrees = mainDoorDegrees,
            mainDoorSector = mainDoorDegrees?.let { HomeDirection.resolve(it) } ?: mainDoorSector,
            mainDoorNorthReference = mainDoorNorthReference,
            mainDoorHeadingAccuracyDegrees = roundedDoorAccuracy,
            mainDoorHeadingMeasuredAt = mainDoorHeadingMeasuredAt,
            northReference = northReference,
            headingAccuracyDegrees = roundedHeadingAccuracy,
            headingMeasuredAt = headingMeasuredAt,
            residentProfileIds = residentProfileIds.toList().sorted(),
            layoutItems = normalizedItems,
            primary = primary,
        )
    }

    companion object {
        /**
         * The inverse of makeRequest: a local example comes back with an empty name, so it must be
         * renamed before it can be submitted, and an unknown residence type is shown as apartment.
         */
        fun fromHouse(house: YangzhaiHouseResponse): HomeArrangementDraft = HomeArrangementDraft(
            name = if (house.isLocalExample) "" else house.name,
            residenceType = if (house.residenceType == HomeResidenceType.unknown) HomeResidenceType.apartment else house.residenceType,
            provinceName = house.provinceName,
            cityName = house.cityName,
            builtYearText = house.builtYear?.toString().orEmpty(),
            lastRenovationYearText = house.lastRenovationYear?.toString().orEmpty(),
            floorNumberText = house.floorNumber?.toString().orEmpty(),
            totalFloorsText = house.totalFloors?.toString().orEmpty(),
            areaM2Text = house.areaM2?.let(::formatTwoDecimals).orEmpty(),
            bedroomCountText = house.bedroomCount.toString(),
            residentCountText = house.residentCount.toString(),
            layoutShape = house.layoutShape,
            facingDegreesText = house.facingDegrees?.let(::formatTwoDecimals).orEmpty(),
            facingSector = house.facingSector,
            mainDoorDegreesText = house.mainDoorDegrees?.let(::formatTwoDecimals).orEmpty(),
            mainDoorSector = house.mainDoorSector,
            mainDoorNorthReference = house.mainDoorNorthReference,
            mainDoorHeadingAccuracyDegreesText = house.mainDoorHeadingAccuracyDegrees?.let(::formatTwoDecimals).orEmpty(),
            mainDoorHeadingMeasuredAt = house.mainDoorHeadingMeasuredAt,
            northReference = house.northReference,
            headingAccuracyDegreesText = house.headingAccuracyDegrees?.let(::formatTwoDecimals).orEmpty(),
            headingMeasuredAt = house.headingMeasuredAt,
            residentProfileIds = house.residentProfileIds.toSet(),
            layoutItems = house.layoutItems.map { HomeLayoutItemDraft.fromItem(it) },
            primary = house.primary,
        )

        /**
         * HALF_UP to two places, then trailing zeros stripped; toPlainString keeps 100.0 as "100"
         * instead of exponent form, and 2.5 becomes "2.5".
         */
        internal fun formatTwoDecimals(value: Double): String =
            BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()

        /**
         * Blank text means absent and gives null, but text that is present and not an integer
         * throws instead of being treated as missing.
         */
        private fun optionalInt(text: String, field: String): Int? {
            val trimmed = text.trimmingWhitespacesAndNewlines()
            return if (trimmed.isEmpty()) null else trimmed.toIntOrNull() ?: throw HomeArrangementValidationError.InvalidNumber("${field}格式不正确")
        }

        /**
         * The range is inclusive at both ends, and it appears in the error message.
         */
        private fun requiredBoundedInt(text: String, field: String, range: IntRange): Int {
            val value = optionalInt(text, field)
            if (value == null || value !in range) throw HomeArrangementValidationError.InvalidNumber("${field}需在 ${range.first} 至 ${range.last} 之间")
            return value
        }

        // Rejects type suffixes and hexadecimal forms that the JVM parser would otherwise accept.
        private fun swiftDouble(value: String): Double? {
            // Callers pass trimmed, non-empty text, so last() always has a char to return.
            val last = value.last()
            if (last == 'D' || last == 'F' || last == 'd' || last == 'f' || value.contains('x') || value.contains('X')) {
                return null
            }
            // The Kotlin parser also accepts "NaN" and "Infinity", which optionalDouble then
            // rejects through its isFinite check.
            return value.toDoubleOrNull()
        }

        /**
         * Returns null only for blank input; anything unparsable or non-finite throws with the
         * field name in the message.
         */
        private fun optionalDouble(text: String, field: String): Double? {
            val trimmed = text.trimmingWhitespacesAndNewlines()
            if (trimmed.isEmpty()) return null
            return swiftDouble(trimmed)?.takeIf { it.isFinite() } ?: throw HomeArrangementValidationError.InvalidNumber("${field}格式不正确")
        }

        /**
         * Both the raw and the rounded value must fall in [0, 360): 359.996 is valid raw but
         * rounds to 360.0, so it is rejected rather than sent as a full turn.
         */
        private fun degrees(text: String, field: String): Double? {
            val value = optionalDouble(text, field) ?: return null
            val rounded = value.roundedToHundredth()
            if (!(value >= 0.0 && value < 360.0 && rounded >= 0.0 && rounded < 360.0)) {
                throw HomeArrangementValidationError.InvalidNumber("${field}需在 0° 至 360° 之间")
            }
            return rounded
        }

        /**
         * Rounds half away from zero at two decimals, e.g. 12.346 gives 1234.6, floor(1235.1) is
         * 1235, and the result is 12.35.
         */
        private fun Double.roundedToHundredth(): Double {
            val scaled = this * 100.0
            // Negative values are mirrored with ceil so that -0.005 and 0.005 round symmetrically
            // away from zero.
            val rounded = if (scaled < 0) ceil(scaled - 0.5) else floor(scaled + 0.5)
            return rounded / 100.0
        }
    }
}
