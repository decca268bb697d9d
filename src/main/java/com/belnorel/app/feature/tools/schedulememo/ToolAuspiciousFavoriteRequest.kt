/*
 * Serializable payload holding an activity's display name and icon, an optional profile name, and
 * one ToolAuspiciousDate.
 */
package com.belnorel.app.feature.tools.schedulememo

import kotlinx.serialization.Serializable

@Serializable
data class ToolAuspiciousFavoriteRequest(
    val activityDisplayName: String,
    val activityIcon: String,
    val profileName: String? = null,
    val dateResult: ToolAuspiciousDate
)
