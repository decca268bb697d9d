/*
 * Wraps the pagination details, which must be present whenever this metadata is decoded.
 */
package com.belnorel.app.feature.today.poetry

import kotlinx.serialization.Serializable

@Serializable
internal data class Meta(
    val pagination: Pagination
)
