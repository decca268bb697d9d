/*
 * Serializable record of one direction's guidance, bundling title, summary, supporting basis,
 * linked layout items and rooms, and suggested actions.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

@Serializable
data class HomeReferenceSectorInsight(
    val sector: HomeDirection,
    val title: String,
    val summary: String,
    val basis: List<String>,
    val layoutItemIds: List<String>,
    val roomIds: List<String>,
    val actions: List<String>,
) {
    /**
     * Joins the sector's raw value and the title with '|', so two insights with the same sector
     * and title share an id.
     */
    val id: String
        get() = "${sector.rawValue}|$title"
}
