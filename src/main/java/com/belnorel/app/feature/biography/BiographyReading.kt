/*
 * Holds a serializable biography reading of claims, shadow claims, choices and an optional
 * closing, which decodes as null when absent.
 */
package com.belnorel.app.feature.biography

import kotlinx.serialization.Serializable

@Serializable
data class BiographyReading(
    val version: String,
    val claims: List<BiographyClaim>,
    val choices: List<Choice>,
    val shadow: List<BiographyClaim>,
    val closing: String? = null,
) {
    /**
     * A prompt with options a and b, plus expected and reveal texts.
     */
    @Serializable
    data class Choice(
        val id: String,
        val prompt: String,
        val a: String,
        val b: String,
        val expected: String,
        val reveal: String,
    )
}
