/*
 * Holds one saved naming request, its inputs and generated names, as a serializable record. Every
 * field except id is nullable with a null default, so entries lacking those keys still decode.
 * createdAt and each result go through custom serializers.
 */
package com.belnorel.app.feature.tools.naming

import kotlinx.serialization.Serializable

/**
 * storedDateIsSolarTime has only a getter, so it is not serialized and is recomputed after
 * decoding. For example, useSolarTime = true with all four preferences null yields false.
 */
@Serializable
data class ToolNamingHistory(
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
    val results: List<@Serializable(with = ToolNameDetailSerializer::class) ToolNameDetail>? = null,
) {
    // Solar time only counts when at least one of the preference fields was stored as well.
    val storedDateIsSolarTime: Boolean
        get() = useSolarTime == true && (
            stylePreference != null ||
                meaningPreference != null ||
                preferredSource != null ||
                excludedCharacters != null
            )
}
