package com.belnorel.app.feature.tools.relationshipmatch

import kotlinx.serialization.Serializable

// The nested Person data class holds a person's bazi reading and its element, support and pillar lists.
@Serializable
class RelationshipPairBook(
    private val copy: Map<String, String>,
) {
    /**
     * Only geJuName and pillars have defaults, so decoding accepts data without them; any other
     * missing field makes kotlinx.serialization throw when decoding.
     */
    @Serializable
    data class Person(
        val name: String,
        val gender: Int,
        val bazi: String,
        val dayMaster: String,
        val element: String,
        val measure: String,
        val objectName: String,
        val traits: List<String>,
        val dayBranch: String,
        val level: String,
        val levelPlain: String,
        val remedyElement: String,
        val geJuName: String? = null,
        val elements: List<ElementShare>,
        val supports: List<Support>,
        val pillars: List<Pillar>? = null,
    )
}
