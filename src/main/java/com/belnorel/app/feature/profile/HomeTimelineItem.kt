/*
 * Holds one display-ready timeline row with its texts, symbol and destination, where completion
 * defaults to false.
 */
package com.belnorel.app.feature.profile

data class HomeTimelineItem(
    val id: String,
    val marker: String,
    val title: String,
    val detail: String,
    val status: String,
    val actionTitle: String,
    val symbol: String,
    val destination: HomeTimelineDestination,
    val isCompleted: Boolean = false,
)
