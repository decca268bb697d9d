/*
 * Serializable request that pairs an activity's display name and an optional profile name with a
 * query summary.
 */
package com.belnorel.app.feature.tools.schedulememo

import kotlinx.serialization.Serializable

@Serializable
data class ToolAuspiciousHistoryRequest(
    val activityDisplayName: String,
    val profileName: String? = null,
    val queryResult: ToolAuspiciousSummary
)
