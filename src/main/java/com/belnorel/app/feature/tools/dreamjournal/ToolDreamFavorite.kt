/*
 * Serializable dream record with a required id; timestamp, text and analysis default to null when
 * absent.
 */
package com.belnorel.app.feature.tools.dreamjournal

import kotlinx.serialization.Serializable

@Serializable
data class ToolDreamFavorite(
    val id: String,
    val createdAt: String? = null,
    val dreamText: String? = null,
    val result: ToolDreamAnalysis? = null
)
