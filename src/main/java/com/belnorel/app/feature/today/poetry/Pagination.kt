/*
 * Serializable paging metadata whose defaults describe page one of one, with zero total items.
 */
package com.belnorel.app.feature.today.poetry

import kotlinx.serialization.Serializable

@Serializable
internal data class Pagination(
    val page: Int = 1,
    val pageCount: Int = 1,
    val total: Int = 0,
)
