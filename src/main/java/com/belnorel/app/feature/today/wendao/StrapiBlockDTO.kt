/*
 * Serializable block holding an optional media file, which is null when the field is missing.
 */
package com.belnorel.app.feature.today.wendao

import kotlinx.serialization.Serializable

@Serializable
data class StrapiBlockDTO(
    val file: StrapiMediaDTO? = null,
)
