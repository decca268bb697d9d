/*
 * Serializable set of three optional media renditions; any key missing from the input decodes to
 * null through the defaults.
 */
package com.belnorel.app.feature.today.wendao

import kotlinx.serialization.Serializable

@Serializable
data class StrapiMediaFormatsDTO(
    val thumbnail: StrapiMediaFormatDTO? = null,
    val small: StrapiMediaFormatDTO? = null,
    val medium: StrapiMediaFormatDTO? = null,
)
