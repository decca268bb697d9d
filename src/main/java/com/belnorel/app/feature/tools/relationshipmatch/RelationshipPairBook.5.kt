package com.belnorel.app.feature.tools.relationshipmatch

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every constructor property, the private copy map included, is part of the serialized form;
 * jiXiong maps to the key ji_xiong.
 */
@Serializable
class RelationshipPairBook(
    val schema: Int,
    val align: Map<String, List<Line>>,
    @SerialName("ji_xiong") val jiXiong: List<Note>,
    val people: List<Person>,
    private val copy: Map<String, String>,
) {
    @Serializable
    data class Line(
        val id: String,
        val term: String,
        val title: String,
        val text: String,
        val pro: String? = null,
    )

    @Serializable
    data class Note(
        val term: String,
        val title: String,
        val text: String,
    ) {
        /**
         * Computed with no backing field, so kotlinx.serialization neither reads nor writes it; it
         * always equals term.
         */
        val id: String get() = term
    }

    // The full chart of one person.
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

    /**
     * Fields defaulting to null may be absent from input.
     */
    @Serializable
    data class Pillar(
        val stem: String,
        val branch: String,
        val ss: String? = null,
        val bss: List<String>? = null,
        val naYin: String? = null,
    )

    @Serializable
    data class ElementShare(val elementZh: String, val percent: Int)

    @Serializable
    data class Support(val technique: String, val code: String)

}
