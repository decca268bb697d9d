/*
 * Serializable marker record; direction and angle default to null.
 */
package com.belnorel.app.feature.tools.directioncompass

import kotlinx.serialization.Serializable

@Serializable
data class CompassDailyMarker(
    val kind: String,
    val label: String,
    val sourceText: String,
    val directionCode: String? = null,
    val centerDegrees: Double? = null,
) {
    /**
     * Hyphen-joined kind, label and sourceText; direction and angle are ignored.
     */
    val id: String
        get() = "$kind-$label-$sourceText"
}
