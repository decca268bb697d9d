package com.belnorel.app.core.api

import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails if any key is missing.
 */
@Serializable
data class TodayDayBook(
    val ornament: Ornament,
    val stage: Stage,
    val scene: Scene,
    val weather: Weather,
    val resonances: List<Resonance>,
    val recentDays: List<RecentDay>,
    val payToSee: PayToSee,
    val copy: Map<String, String>,
) {
    /**
     * Nullable fields may be missing from the input and decode as null; elements and supports must
     * be present.
     */
    @Serializable
    data class Scene(
        val dayMaster: String? = null,
        val elements: List<ElementShare>,
        val level: String? = null,
        val remedyElement: String? = null,
        val supports: List<Support>,
        val geJuName: String? = null,
    ) {
        @Serializable
        data class ElementShare(val name: String, val percent: Int)
    }
}
