/*
 * Holds the naming inputs and the chosen name as one serializable request. The result is encoded
 * with ToolNameDetailSerializer, and the four preference fields may be left out, defaulting to
 * null.
 */
package com.belnorel.app.feature.tools.naming

import kotlinx.serialization.Serializable

@Serializable
data class ToolNamingFavoriteRequest(
    val surname: String,
    val gender: Int,
    val birthDate: String,
    val lengthType: Int,
    val generationChar: String,
    val province: String,
    val city: String,
    val useSolarTime: Boolean,
    val stylePreference: String? = null,
    val meaningPreference: String? = null,
    val preferredSource: String? = null,
    val excludedCharacters: String? = null,
    @Serializable(with = ToolNameDetailSerializer::class)
    val result: ToolNameDetail
)
