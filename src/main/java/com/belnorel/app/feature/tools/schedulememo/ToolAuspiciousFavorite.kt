/*
 * Serializable saved favorite that wraps an optional auspicious-date result with display details.
 */
package com.belnorel.app.feature.tools.schedulememo

import kotlinx.serialization.Serializable

/**
 * Only id is required; any other field absent from the input decodes to null.
 */
@Serializable
data class ToolAuspiciousFavorite(
    val id: String,
    val createdAt: String? = null,
    val activityDisplayName: String? = null,
    val activityIcon: String? = null,
    val profileName: String? = null,
    val dateResult: ToolAuspiciousDate? = null,
)
