package com.belnorel.app.feature.biography

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so drafts missing fields still decode; a missing timestamp takes the
 * current time at decode, not when the draft was saved.
 */
@Serializable
data class BiographyDraft(
    val basicInfo: ProfileExtractor.BasicInfo? = null,
    val majorEras: List<MajorEra> = emptyList(),
    val rawText: String? = null,
    val timestamp: Long = System.currentTimeMillis(),
    val currentStepIndex: Int = 0,
    val recentlyAnswered: List<QAPair> = emptyList(),
    val weatherBasis: WeatherBasis? = null,
) {
    // Six optional text fields for the weather analysis; all default to null.
    @Serializable
    data class WeatherBasis(
        val fuYi: String? = null,
        val tiaoHou: String? = null,
        val tongGuan: String? = null,
        val analysis: String? = null,
        val primaryYongShen: String? = null,
        val primaryXiShen: String? = null,
    )

}
