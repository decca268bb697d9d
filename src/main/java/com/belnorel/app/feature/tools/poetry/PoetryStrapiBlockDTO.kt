/*
 * Models one decoded content block; both fields default to null, so either JSON key may be
 * missing.
 */
package com.belnorel.app.feature.tools.poetry

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PoetryStrapiBlockDTO(
    @SerialName("__component")
    val component: String? = null,
    val body: String? = null,
)
