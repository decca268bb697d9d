/*
 * Serializable dream record in which only id is required; text, timestamp or analysis absent from
 * the input decode as null.
 */
package com.belnorel.app.feature.tools.dreamjournal

import kotlinx.serialization.Serializable

@Serializable
data class ToolDreamHistory(
    val id: String,
    val dreamText: String? = null,
    val createdAt: String? = null,
    val result: ToolDreamAnalysis? = null
)
