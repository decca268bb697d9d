/*
 * Serializable pair of dream text and analysis, both required, with no id or timestamp.
 */
package com.belnorel.app.feature.tools.dreamjournal

import kotlinx.serialization.Serializable

@Serializable
data class ToolDreamFavoriteRequest(
    val dreamText: String,
    val result: ToolDreamAnalysis
)
