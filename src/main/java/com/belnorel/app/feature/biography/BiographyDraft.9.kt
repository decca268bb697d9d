package com.belnorel.app.feature.biography

import kotlinx.serialization.Serializable

/**
 * Fields without defaults (essence, weather, anchor, intent, intentNote) must be present when
 * decoding; the defaulted ones may be absent.
 */
@Serializable
data class BiographyDraft(
    val essence: String,
    val expansion: String? = null,

    val weather: Weather,

    val anchor: String,

    val devotion: DevotionWindow? = null,

    val intent: ResonanceIntent,
    val intentNote: String,
    val crest: OwlCrest? = null,

    // Stored as raw mode words rather than an enum, so an unknown word never breaks decoding.
    val availableModes: List<String>? = null,

    /** The costume of this season; `null` when none has been drawn yet. */
    val costume: OwlCostume? = null,

    /** The week's diary records, oldest-first. */
    val belly: List<String> = emptyList(),

    val lineage: LineageBand? = null,
) {

/**
 * Only remedyLine and basis may be missing when decoding; every other field must be present.
 */
@Serializable
data class Weather(
    val elements: List<ElementShare>,
    val dominant: String,
    val lacking: String,
    val line: String,
    val remedyElement: String,
    val remedyLine: String? = null,
    val strength: Strength,
    val basis: WeatherBasis? = null,
)
}
