package com.belnorel.app.feature.tools.relationshipmatch

import kotlinx.serialization.Serializable

@Serializable
class RelationshipPairBook(
    private val relation: Relation,
    private val copy: Map<String, String>
) {
    /**
     * Exposes only the id, since the relation itself stays private.
     */
    val relationId: String
        get() = relation.id

    /**
     * Throws NoSuchElementException when copy has no such key; no fallback text is returned.
     */
    fun text(key: String): String = copy.getValue(key)

    @Serializable
    data class Relation(
        val id: String,
        val label: String,
        val tag: String,
        val sentence: String,
        val options: List<RelationOption>
    )

    @Serializable
    data class RelationOption(
        val id: String,
        val label: String,
        val tag: String,
        val sentence: String
    )

    companion object
}
