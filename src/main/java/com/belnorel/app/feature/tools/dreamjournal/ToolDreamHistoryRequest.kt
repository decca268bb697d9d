/*
 * Serializable payload pairing dream text with its analysis; neither field has a default, so both
 * are required.
 */
package com.belnorel.app.feature.tools.dreamjournal

import kotlinx.serialization.Serializable

@Serializable
data class ToolDreamHistoryRequest(
    val dreamText: String,
    val result: ToolDreamAnalysis
)
