package com.belnorel.app.feature.biography

import kotlinx.serialization.Serializable

@Serializable
data class BiographyDraft(
    val support: Support,
    val structure: Structure,
) {

    /**
     * Only plain is required when decoding; the other fields may be absent and become null.
     */
    @Serializable
    data class Structure(
        val geJuName: String? = null,
        val status: String? = null,
        val plain: String,
        val basisList: List<String>? = null,
        val levelEvaluation: String? = null,
        val advice: String? = null,
    )

    /**
     * Decoding fails if either field is missing, since neither has a default.
     */
    @Serializable
    data class Support(
        val items: List<SupportItem>,
        val line: String,
    )
}
