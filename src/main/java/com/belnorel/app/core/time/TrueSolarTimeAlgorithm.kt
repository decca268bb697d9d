/*
 * Shifts an instant between clock time and true solar time for a longitude. correctedDate adds a
 * longitude offset plus an equation-of-time estimate, and originalClockDate inverts it by
 * iterating over correctedDate.
 */
package com.belnorel.app.core.time

import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

object TrueSolarTimeAlgorithm {
    const val chinaStandardLongitude = 120.0

    fun correctedDate(
        date: Instant,
        longitude: Double,
        standardLongitude: Double = chinaStandardLongitude,
        zone: ZoneId = ZoneId.systemDefault(),
    ): Instant {
        val dayOfYear = date.atZone(zone).dayOfYear
        // Day angle in radians, zero on day 81 of the year.
        val b = 360.0 / 365.0 * (dayOfYear - 81.0) * PI / 180.0
        val equationOfTimeMinutes = 9.87 * sin(2 * b) - 7.53 * cos(b) - 1.5 * sin(b)
        // Four minutes per degree of distance from the standard meridian: longitude 116 against
        // 120 gives -16 minutes before the equation-of-time term.
        val offsetSeconds = ((longitude - standardLongitude) * 4.0 + equationOfTimeMinutes) * 60.0
        // The offset is truncated toward zero to whole seconds.
        return date.plusSeconds(offsetSeconds.toInt().toLong())
    }

    fun originalClockDate(
        correctedDate: Instant,
        longitude: Double,
        standardLongitude: Double = chinaStandardLongitude,
        zone: ZoneId = ZoneId.systemDefault(),
    ): Instant {
        var estimate = correctedDate
        repeat(3) {
            val corrected = correctedDate(estimate, longitude, standardLongitude, zone)
            // Each pass sets the estimate to the target minus the offset computed at the current
            // estimate.
            estimate = correctedDate - Duration.between(estimate, corrected)
        }
        return estimate
    }
}
