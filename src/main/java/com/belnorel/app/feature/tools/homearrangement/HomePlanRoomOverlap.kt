/*
 * Serializable immutable record pairing a room identifier with two Double overlap ratios.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

@Serializable
data class HomePlanRoomOverlap(
    val roomId: String,
    val roomRatio: Double,
    val sectorRatio: Double,
)
