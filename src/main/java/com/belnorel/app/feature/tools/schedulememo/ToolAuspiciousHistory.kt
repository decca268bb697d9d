/*
 * Serializable record that needs only an id; the other fields default to null, so data lacking
 * them still decodes.
 */
package com.belnorel.app.feature.tools.schedulememo

import kotlinx.serialization.Serializable

@Serializable
data class ToolAuspiciousHistory(
    val id: String,
    val createdAt: String? = null,
    val activityDisplayName: String? = null,
    val profileName: String? = null,
    val queryResult: ToolAuspiciousSummary? = null
)
