/*
 * Serializable holder for a paged response's page number, page count and total.
 */
package com.belnorel.app.feature.tools.poetry

import kotlinx.serialization.Serializable

/**
 * Property names double as JSON keys, since none is renamed.
 */
@Serializable
data class PoetryStrapiPaginationDTO(
    val page: Int,
    val pageCount: Int,
    val total: Int,
)
