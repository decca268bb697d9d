/*
 * Holds a serializable compass reference: a coordinate system, catalogs of directions, mountains
 * and measurement targets, plus calibration tips and notice texts. The resolvedWithBuiltInFallback
 * method builds a copy in which empty strings, empty tip lists and catalogs that fail their
 * validity checks are replaced with the values from builtIn for the same date. The heading lookups
 * turn an angle into an index through CompassAngle. They then search the instance's own catalog
 * first and fall back to the built-in catalog only for that single entry.
 */
package com.belnorel.app.feature.tools.directioncompass

import java.time.Instant
import kotlinx.serialization.Serializable

@Serializable
data class DirectionCompassReference(
    val referenceDate: String,
    val catalogVersion: String,
    val schoolId: String,
    val schoolName: String,
    val coordinateSystem: CompassCoordinateSystem,
    val directions: List<CompassDirection>,
    val mountains: List<CompassMountain>,
    val measurementTargets: List<CompassMeasurementTarget>,
    val dailyReference: CompassDailyReference? = null,
    val profileReference: CompassProfileReference? = null,
    val calibrationTips: List<String>,
    val privacyNotice: String,
    val disclaimer: String
) {
    // Replaces empty or invalid parts with the built-in reference for the given date.
    fun resolvedWithBuiltInFallback(date: Instant = Instant.now()): DirectionCompassReference {
        val builtIn = builtIn(date)
        val validDirections = CompassDirection.isValidCatalog(directions)
        val validMountains = CompassMountain.isValidCatalog(mountains)
        // Each catalog is kept or replaced as a whole, so one bad entry discards the whole
        // supplied list. dailyReference and profileReference pass through unchanged, even when
        // null.
        return DirectionCompassReference(
            referenceDate = referenceDate.ifEmpty { builtIn.referenceDate },
            catalogVersion = catalogVersion.ifEmpty { builtIn.catalogVersion },
            schoolId = schoolId.ifEmpty { builtIn.schoolId },
            schoolName = schoolName.ifEmpty { builtIn.schoolName },
            coordinateSystem = coordinateSystem.takeIf(CompassCoordinateSystem::isValid) ?: builtIn.coordinateSystem,
            directions = if (validDirections) directions else builtIn.directions,
            mountains = if (validMountains) mountains else builtIn.mountains,
            measurementTargets = if (CompassMeasurementTarget.isValidCatalog(measurementTargets)) measurementTargets else builtIn.measurementTargets,
            dailyReference = dailyReference,
            profileReference = profileReference,
            calibrationTips = calibrationTips.ifEmpty { builtIn.calibrationTips },
            privacyNotice = privacyNotice.ifEmpty { builtIn.privacyNotice },
            disclaimer = disclaimer.ifEmpty { builtIn.disclaimer }
        )
    }

    fun direction(heading: Double): CompassDirection? {
        val index = CompassAngle.directionIndex(heading)
        // Each of the eight directions is centred on a multiple of 45 degrees.
        val center = index * 45.0
        // Matches on the angle of the centre, within 0.001 degrees, rather than on list position.
        // If directionIndex gives 2, the centre is 90 and any entry centred at 90 wins. Without a
        // match, the built-in entry at that position is used, and the result is null when the
        // index is outside that list.
        return directions.firstOrNull { CompassAngle.distance(it.centerDegrees, center) < 0.001 }
            ?: CompassDirection.builtInCatalog.getOrNull(index)
    }

    fun mountain(heading: Double): CompassMountain? {
        val index = CompassAngle.mountainIndex(heading)
        // The supplied catalog is matched by each entry's own index field, but the fallback uses
        // the position in the built-in list. The first duplicate wins.
        return mountains.firstOrNull { it.index == index } ?: CompassMountain.builtInCatalog.getOrNull(index)
    }

    /**
     * Looks up the mountain on the far side of the circle, so a heading of 350 becomes 530 before
     * it is normalized.
     */
    fun oppositeMountain(heading: Double): CompassMountain? = mountain(CompassAngle.normalize(heading + 180))

    /**
     * Supplied targets take precedence by code, and null means neither catalog has that code.
     */
    fun target(code: String): CompassMeasurementTarget? = measurementTargets.firstOrNull { it.code == code }
        ?: CompassMeasurementTarget.builtInCatalog.firstOrNull { it.code == code }

    companion object {
        /**
         * Only referenceDate depends on the date argument. Every other field is fixed, and both
         * optional references are left null.
         */
        fun builtIn(date: Instant = Instant.now()): DirectionCompassReference = DirectionCompassReference(
            referenceDate = CompassDateCoding.dayString(date),
            catalogVersion = "compass-local-v1",
            schoolId = "common-twenty-four-mountains",
            schoolName = "通用二十四山基础盘",
            coordinateSystem = CompassCoordinateSystem.builtIn,
            directions = CompassDirection.builtInCatalog,
            mountains = CompassMountain.builtInCatalog,
            measurementTargets = CompassMeasurementTarget.builtInCatalog,
            dailyReference = null,
            profileReference = null,
            calibrationTips = listOf(
                "远离磁吸手机壳、金属桌面、音箱和大型电器。",
                "保持手机平放，缓慢转动后等待读数稳定。",
                "同一位置连续测量两到三次，读数接近后再锁定。"
            ),
            privacyNotice = "设备航向、倾斜状态与测量记录只在本机使用，不会上传。",
            disclaimer = "本页用于方位测量、空间观察与传统方位文化了解，不替代建筑、健康或其他专业判断。"
        )
    }
}
