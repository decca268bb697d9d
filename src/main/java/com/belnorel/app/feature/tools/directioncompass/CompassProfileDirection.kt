/*
 * Serializable pair of a direction code and its center angle in degrees.
 */
package com.belnorel.app.feature.tools.directioncompass

import kotlinx.serialization.Serializable

@Serializable
data class CompassProfileDirection(
    val directionCode: String,
    val centerDegrees: Double
) {
    /**
     * Joins code and angle with a hyphen, so "N" and 0.0 give "N-0.0".
     */
    val id: String get() = "$directionCode-$centerDegrees"
}
