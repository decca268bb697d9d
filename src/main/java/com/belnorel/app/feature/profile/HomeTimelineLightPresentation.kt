/*
 * Pairs an activity source with its shown status, action label, symbol and destination.
 */
package com.belnorel.app.feature.profile

data class HomeTimelineLightPresentation(
    val source: HomeTimelineActivitySource,
    val status: String,
    val actionTitle: String,
    val symbol: String,
    val destination: HomeTimelineDestination,
)
