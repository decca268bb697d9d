/*
 * Serializable record that pairs a required id with an optional creation time, optional naming
 * inputs such as surname, gender and birth date, and an optional ToolNameDetail result.
 */
package com.belnorel.app.feature.tools.naming

import kotlinx.serialization.Serializable

/**
 * Only id must be present when decoding; every other property defaults to null, and createdAt and
 * result are read and written through their own serializers instead of the built-in ones.
 */
@Serializable
data class ToolNamingFavorite(
    val id: String,
    @Serializable(with = ToolNamingRecordTimestampSerializer::class)
    val createdAt: String? = null,
    val surname: String? = null,
    val gender: Int? = null,
    val birthDate: String? = null,
    val lengthType: Int? = null,
    val generationChar: String? = null,
    val province: String? = null,
    val city: String? = null,
    val useSolarTime: Boolean? = null,
    val stylePreference: String? = null,
    val meaningPreference: String? = null,
    val preferredSource: String? = null,
    val excludedCharacters: String? = null,
    @Serializable(with = ToolNameDetailSerializer::class)
    val result: ToolNameDetail? = null,
)
