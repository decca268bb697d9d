/*
 * One timeline entry, with its source, time, display texts and destination. isCompleted defaults
 * to true and deepLink defaults to null.
 */
package com.belnorel.app.feature.profile

data class HomeTimelineActivity(
    val id: String,
    val source: HomeTimelineActivitySource,
    val occurredAt: Long,
    val title: String,
    val detail: String,
    val status: String,
    val actionTitle: String,
    val symbol: String,
    val destination: HomeTimelineDestination,
    val isCompleted: Boolean = true,
    val deepLink: HomeTimelineDeepLink? = null
)
