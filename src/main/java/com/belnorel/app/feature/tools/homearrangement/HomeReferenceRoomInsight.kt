/*
 * Serializable record of one room's insight: title, summary, supporting basis lines and suggested
 * actions.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

@Serializable
data class HomeReferenceRoomInsight(
    val roomId: String,
    val title: String,
    val summary: String,
    val basis: List<String>,
    val actions: List<String>,
) {
    /**
     * A getter with no backing field, so serialization neither writes nor reads it.
     */
    val id: String get() = roomId
}
