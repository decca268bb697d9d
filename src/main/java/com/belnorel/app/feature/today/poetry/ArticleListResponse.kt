/*
 * Decoded list response: data falls back to an empty list when absent, but meta must be present.
 */
package com.belnorel.app.feature.today.poetry

import kotlinx.serialization.Serializable

@Serializable
internal data class ArticleListResponse(
    val data: List<ArticleDTO> = emptyList(),
    val meta: Meta
)
