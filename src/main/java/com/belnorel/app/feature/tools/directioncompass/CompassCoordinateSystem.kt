/*
 * Holds a compass coordinate convention as a serializable value and checks it against the one
 * convention the code accepts: north as zero, clockwise, degrees, half-spans of 22.5 and 7.5,
 * left-closed right-open boundaries, magnetic north present.
 */
package com.belnorel.app.feature.tools.directioncompass

import kotlin.math.abs
import kotlinx.serialization.Serializable

@Serializable
data class CompassCoordinateSystem(
    val zero: String,
    val rotation: String,
    val unit: String,
    val directionHalfSpanDegrees: Double,
    val mountainHalfSpanDegrees: Double,
    val boundaryRule: String,
    val northReferences: List<CompassNorthReference>,
) {
    /**
     * Spans match within 0.001, so 22.5004 passes but 22.502 fails; other north references may sit
     * beside Magnetic.
     */
    fun isValid(): Boolean =
        zero == "north" &&
            rotation == "clockwise" &&
            unit == "degree" &&
            abs(directionHalfSpanDegrees - 22.5) < 0.001 &&
            abs(mountainHalfSpanDegrees - 7.5) < 0.001 &&
            boundaryRule == "left_closed_right_open" &&
            CompassNorthReference.Magnetic in northReferences

    companion object {
        /**
         * Built to the exact values isValid tests, so it passes that check.
         */
        val builtIn = CompassCoordinateSystem(
            zero = "north",
            rotation = "clockwise",
            unit = "degree",
            directionHalfSpanDegrees = 22.5,
            mountainHalfSpanDegrees = 7.5,
            boundaryRule = "left_closed_right_open",
            northReferences = listOf(CompassNorthReference.Magnetic),
        )
    }
}
