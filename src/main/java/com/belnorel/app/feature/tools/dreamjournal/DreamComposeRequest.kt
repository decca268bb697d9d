package com.belnorel.app.feature.tools.dreamjournal

import kotlinx.serialization.Serializable

/**
 * Serializable dream request: the dream text plus optional feeling, dream date
 * and birthTime / gender / hourPrecision fields.
 */
@Serializable
data class DreamComposeRequest(
    val dream: String,
    val feeling: String? = null,
    val dreamDate: String? = null,
    val birthTime: String? = null,
    val gender: Int? = null,
    val hourPrecision: String? = null,
)
