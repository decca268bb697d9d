/*
 * Carries a poem's metadata in a form kotlinx.serialization can encode and decode.
 */
package com.belnorel.app.feature.tools.poetry

import kotlinx.serialization.Serializable

/**
 * Decoding fails when dynasty, author, form or famousLines is missing, while absent optional
 * fields become null.
 */
@Serializable
data class PoetryStrapiMetadataDTO(
    val dynasty: String,
    val author: String,
    val form: String,
    val source: String? = null,
    val sourceDetail: String? = null,
    val familiarity: String? = null,
    val tags: List<String>? = null,
    val famousLines: List<PoetryStrapiFamousLineDTO>
)
