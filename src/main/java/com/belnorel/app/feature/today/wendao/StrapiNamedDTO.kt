/*
 * Serializable name and slug pair; either field missing from the input decodes as null.
 */
package com.belnorel.app.feature.today.wendao

import kotlinx.serialization.Serializable

@Serializable
data class StrapiNamedDTO(
    val name: String? = null,
    val slug: String? = null,
)
