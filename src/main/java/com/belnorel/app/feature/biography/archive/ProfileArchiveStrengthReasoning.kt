/*
 * Holds up to four optional text steps as a serializable value.
 */
package com.belnorel.app.feature.biography.archive

import kotlinx.serialization.Serializable

/**
 * Each step defaults to null, so absent keys decode without error.
 */
@Serializable
data class ProfileArchiveStrengthReasoning(
    val step1: String? = null,
    val step2: String? = null,
    val step3: String? = null,
    val step4: String? = null
)
