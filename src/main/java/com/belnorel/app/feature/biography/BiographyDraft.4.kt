package com.belnorel.app.feature.biography

import kotlinx.serialization.Serializable

/**
 * No field here has a default, so decoding fails if any is absent.
 */
@Serializable
data class BiographyDraft(
    val essay: String,
    val sides: Sides,
    val place: Place,
    val horoscope: Horoscope,
    val figure: Figure,
) {
    @Serializable
    data class Figure(
        val dayMaster: String,
        val element: String,
        val objectName: String,
        val measure: String,
        val traits: List<String>,
        val line: String,
        /** Optional; left out of the encoded form while null. */
        val basis: String? = null,
    )

    /**
     * Every field has a default, so input lacking any of them still decodes.
     */
    @Serializable data class Sides(
        val dist: SideDist? = null, val dayMasterDist: SideDist? = null,
        val philosophy: SideDist? = null, val role: SideDist? = null,
        val planets: List<String> = emptyList(),
    )
}
