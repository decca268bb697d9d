/*
 * Serializable daily record pairing a ganZhi and wuXing text with its list of markers.
 */
package com.belnorel.app.feature.tools.directioncompass

import kotlinx.serialization.Serializable

@Serializable
data class CompassDailyReference(
    val ganZhi: String,
    val wuXing: String,
    val markers: List<CompassDailyMarker>,
)
