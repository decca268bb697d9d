package com.belnorel.app.feature.tools.relationshipmatch

import kotlinx.serialization.Serializable

@Serializable
class RelationshipPairBook(
    private val copy: Map<String, String>,
) {
    @Serializable
    data class PairTemplate(
        val key: String,
        val kind: String,
        val polarity: String,
        val situation: String,
        val nature: String,
        val pull: String,
        val trap: String,
        val handling: String,
    )

    /**
     * The nullable fields default to null, so input may omit them.
     */
    @Serializable
    data class Pillar(
        val position: String,
        val gan: String,
        val zhi: String,
        val shiShen: String? = null,
        val naYin: String? = null,
        val zangGan: List<String>? = null,
    ) {
        /**
         * Identity comes from position alone, so pillars sharing a position share an id.
         */
        val id: String get() = position
    }
}
