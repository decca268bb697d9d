/*
 * Serializable wrapper whose data list of article DTOs defaults to empty when the field is absent.
 */
package com.belnorel.app.feature.today.wendao

import kotlinx.serialization.Serializable

@Serializable
internal data class StrapiArticleList(
    val data: List<StrapiArticleDTO> = emptyList(),
)
