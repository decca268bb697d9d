package com.belnorel.app.feature.tools.relationshipmatch

import kotlinx.serialization.Serializable

@Serializable
class RelationshipPairBook(
    private val scene: Scene,
    private val copy: Map<String, String>,
) {
    /**
     * Fields defaulting to null may be absent when decoding; every other field is required.
     */
    @Serializable
    data class Scene(
        val closeness: Double,
        val tone: String,
        val bridge: Boolean,
        val gorge: Boolean,
        val fog: Boolean,
        val boulder: String? = null,
        val lampAToB: String? = null,
        val lampBToA: String? = null,
        val elements: List<ElementShare>,
        val lacking: String,
    )
}
