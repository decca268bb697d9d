/*
 * Holds decoded category records; a missing data field decodes to an empty list.
 */
package com.belnorel.app.feature.today.wendao

import kotlinx.serialization.Serializable

@Serializable
internal data class StrapiCategoryList(
    val data: List<StrapiCategoryDTO> = emptyList(),
)
