/*
 * Serializable meta block that carries only a response's pagination details.
 */
package com.belnorel.app.feature.tools.poetry

import kotlinx.serialization.Serializable

@Serializable
data class PoetryStrapiMetaResponseDTO(
    val pagination: PoetryStrapiPaginationDTO
)
