/*
 * Describes one starter entry: id, display text, symbol and where it leads.
 */
package com.belnorel.app.feature.profile

data class HomeTimelineStarterAction(
    val id: String,
    val title: String,
    val detail: String,
    val symbol: String,
    val destination: HomeTimelineDestination,
)
