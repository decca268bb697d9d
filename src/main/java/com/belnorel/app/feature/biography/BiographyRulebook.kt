/*
 * Models one decoded rulebook for kotlinx.serialization. Version, texts, reading and the relative,
 * year and share lists are required, while sheet and journey default to null when absent. The
 * nested classes are decoded along with the parent.
 */
package com.belnorel.app.feature.biography

import kotlinx.serialization.Serializable

/**
 * The Life-Track mode copy and layout meaning: plain texts, the reading,
 * an optional sheet and journey, relatives, years and shares.
 */
@Serializable
data class BiographyRulebook(
    val version: String,
    val plain: Plain,
    val reading: BiographyReading,
    val sheet: Sheet? = null,
    val relatives: List<Relative>,
    val journey: BiographyJourney? = null,
    val years: List<YearItem>,
    val shares: List<Share>,
) {
    /**
     * Every text defaults to null, so any subset of keys decodes, even an empty object.
     */
    @Serializable
    data class Plain(
        val figure: String? = null,
        val weather: String? = null,
        val lamps: String? = null,
        val thesisFigure: String? = null,
        val thesisConflict: String? = null,
        val thesisLesson: String? = null,
        val thesis: String? = null,
        val lessonLine: String? = null,
        val peopleHero: String? = null,
        val peoplePlain: String? = null,
        val journeyIntro: String? = null,
    )

    /**
     * There are no defaults here: all seven keys must be present, though the lists may be empty.
     */
    @Serializable
    data class Sheet(
        val tags: List<String>,
        val decision: String,
        val stress: String,
        val recover: String,
        val strengths: List<String>,
        val cautions: List<String>,
        val fields: List<String>,
    )

    /**
     * All six strings are required when decoding.
     */
    @Serializable
    data class Relative(
        val id: String,
        val label: String,
        val seal: String,
        val head: String,
        val body: String,
        val tip: String,
    )

    /**
     * Only age, reminder and note may be missing from the input; the other fields are required.
     */
    @Serializable
    data class YearItem(
        val year: Int,
        val ganZhi: String,
        val age: Int? = null,
        val isNow: Boolean,
        val head: String,
        val body: String,
        val act: String,
        val reminder: String? = null,
        val marks: List<String>,
        val note: String? = null,
    ) {
        /**
         * This getter has no backing field, so serialization skips it; it returns year.
         */
        val id: Int get() = year
    }

    /**
     * All four keys are required, and fraction and isTop are stored as decoded.
     */
    @Serializable
    data class Share(
        val family: String,
        val name: String,
        val fraction: Double,
        val isTop: Boolean,
    ) {
        // Key derived from the family; not part of the serialized form.
        val id: String get() = family
    }
}
