/*
 * Models a relationship pair report as a tree of kotlinx.serialization data classes: two people's
 * charts, a scene, a heading, text lines, a give section, snags and notes, plus optional parts
 * such as relation, frame, action, today and why. Decoding builds the root and all nested classes
 * in one pass. Fields with defaults may be absent from the data; the others must be present.
 * Display text is read by key from the optional copy map, either strictly or with a fallback.
 * Several nested classes derive their id from their own fields instead of storing one.
 */
package com.belnorel.app.feature.tools.relationshipmatch

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Relation, frame, action, today, why, closing and copy decode to null when absent, while lines,
 * snags and notes must be present but may be empty lists.
 */
@Serializable
data class RelationshipPairBook(
    val version: String,
    val anchor: String,
    val pairKey: String,
    val isDemo: Boolean,
    val a: Person,
    val b: Person,
    val scene: Scene,
    val head: Head,
    val relation: Relation? = null,
    val frame: Frame? = null,
    val lines: List<Line>,
    val give: Give,
    val snags: List<Snag>,
    val action: Action? = null,
    val today: Today? = null,
    val why: List<Why>? = null,
    val notes: List<Note>,
    val closing: String? = null,
    val copy: Map<String, String>? = null
) {
    /**
     * Exposes only the id of the relation.
     */
    val relationId: String?
        get() = relation?.id

    /**
     * Strict lookup: getValue throws NoSuchElementException when the key is missing, and a null
     * copy becomes an empty map, so every key throws in that case.
     */
    fun text(key: String): String = copy.orEmpty().getValue(key)

    /**
     * Lenient lookup: returns fallback both when copy is null and when the key is missing, e.g.
     * s("title", "Match") gives "Match" for a book without copy.
     */
    private fun s(key: String, fallback: String): String = copy?.get(key) ?: fallback

    @Serializable data class Action(val id: String, val doText: String, val why: String)

    @Serializable
    data class Support(val where: String, val ch: String)

    @Serializable
    data class Snag(val id: String, val term: String, val title: String, val picture: String, val text: String, val doText: String, val pro: String? = null)

    @Serializable
    data class Today(
        val date: String,
        val aTone: String, val aToneWord: String, val aWeatherWord: String,
        val bTone: String, val bToneWord: String, val bWeatherWord: String,
        val line: String,
    )

    /**
     * Every field except text is optional, so an entry with neither term nor chars still decodes
     * and gets the id "|".
     */
    @Serializable
    data class Why(
        val term: String? = null,
        val chars: String? = null,
        val text: String,
        val pro: String? = null,
    ) {
        // Key built from term and chars, with missing parts as empty strings.
        val id: String get() = (term ?: "") + "|" + (chars ?: "")
    }

    @Serializable
    data class Frame(
        val title: String,
        val text: String,
        val doText: String,
        val pro: String? = null,
    )

    @Serializable
    data class Give(
        val title: String,
        val items: List<GiveLine>,
        val pro: String? = null,
    )

    @Serializable
    data class ElementShare(
        val name: String,
        val percent: Int,
    )

    /** Heading of a pair report: tone word, headline, plain summary, sub line and an optional pro line. */
    @Serializable
    data class Head(val toneWord: String, val headline: String, val plain: String, val sub: String, val pro: String? = null)

    /** One text line for a direction and element; [id] joins the two. */
    @Serializable
    data class GiveLine(val direction: String, val element: String, val text: String) {
        /**
         * The id joins the two parts with no separator, e.g. direction "ab" and element "fire"
         * give "abfire".
         */
        val id: String get() = "$direction$element"
    }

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
         * Two notes with the same term therefore share an id.
         */
        val id: String get() = term
    }

    /**
     * The full chart of one person. Only geJuName and pillars have defaults, so decoding accepts
     * data without them; any other missing field makes kotlinx.serialization throw when decoding.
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
     * Only position, gan and zhi are required; the ten-god, nayin and hidden-stem fields may be
     * absent.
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
         * Two pillars with the same position therefore share an id.
         */
        val id: String get() = position
    }

    /**
     * A relation carries its own label, tag and sentence alongside a list of options that use the
     * same three fields.
     */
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

    /**
     * Besides closeness, tone, bridge, gorge, fog, elements and lacking, every field is optional
     * and decodes to null when absent.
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

    /**
     * This companion is empty, but it lets extension functions be declared on
     * RelationshipPairBook.Companion and called on the class name.
     */
    companion object
}
