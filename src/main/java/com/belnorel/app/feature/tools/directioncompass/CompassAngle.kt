/*
 * Wraps compass headings into [0, 360), maps them to eight 45° sectors or twenty-four 15° sectors,
 * and measures the shortest turn between two headings, normalizing every input first.
 */
package com.belnorel.app.feature.tools.directioncompass

import kotlin.math.abs
import kotlin.math.floor

object CompassAngle {
    fun normalize(value: Double): Double {
        // NaN and infinite headings become 0 instead of spreading through later arithmetic.
        if (!value.isFinite()) return 0.0
        val wrapped = value % 360.0
        return if (wrapped >= 0.0) {
            wrapped
        } else {
            // Kotlin's % keeps the sign of the dividend, so -30 % 360 is -30, and adding 360 gives
            // 330.
            wrapped + 360.0
        }
    }

    fun directionIndex(heading: Double): Int {
        // The half-sector offset centres sector 0 on north: 350 becomes 12.5, and floor(12.5 / 45)
        // is 0.
        return floor((normalize(heading + 22.5) / 45.0))
            .toInt()
            .let { it % 8 }
    }

    fun mountainIndex(heading: Double): Int {
        return floor((normalize(heading + 7.5) / 15.0))
            .toInt()
            .let { it % 24 }
    }

    /**
     * The result lies in [-180, 180]: from 350 to 10 gives -340, then adding 360 gives +20.
     */
    fun shortestDelta(from: Double, to: Double): Double {
        var delta = normalize(to) - normalize(from)
        if (delta > 180.0) {
            delta -= 360.0
        }
        if (delta < -180.0) {
            delta += 360.0
        }
        return delta
    }

    fun distance(lhs: Double, rhs: Double): Double =
        abs(shortestDelta(from = lhs, to = rhs))
}
