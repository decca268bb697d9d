/*
 * Serializable record of one grid sector, tying a direction to its rooms, overlaps and polygon.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

@Serializable
data class HomePlanGridSector(
    val sector: HomeDirection,
    val palaceName: String,
    val roomIds: List<String>,
    val overlaps: List<HomePlanRoomOverlap>,
    val confidence: Double,
    val polygon: List<HomePlanPoint>,
) {
    /**
     * A getter with no backing field, so kotlinx.serialization leaves id out of the encoded form.
     */
    val id: String get() = sector.rawValue
}
