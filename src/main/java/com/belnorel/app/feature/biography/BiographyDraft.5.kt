package com.belnorel.app.feature.biography

import kotlinx.serialization.Serializable

@Serializable
class BiographyDraft {
    @Serializable
    data class Pillar(
        val position: String,
        val gan: String,
        val zhi: String,
        val ganElement: String? = null,
        val zhiElement: String? = null,
        val naYin: String? = null,
        val zhuXing: String? = null,
        val zangGanShiShen: List<String>? = null,
        val diShi: String? = null,
    ) {
        /**
         * Derived from position, so two pillars with the same position also share an id.
         */
        val id: String get() = position
    }
}
