/*
 * Holds a decoded list of articles with its meta object; neither field has a default, so both keys
 * must be present in the JSON.
 */
package com.belnorel.app.feature.tools.poetry

import kotlinx.serialization.Serializable

@Serializable
data class PoetryStrapiArticleListResponse(
    val data: List<PoetryStrapiArticleDTO>,
    val meta: PoetryStrapiMetaResponseDTO,
)
