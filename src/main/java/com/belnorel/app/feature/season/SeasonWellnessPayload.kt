/*
 * Holds one serializable snapshot of seasonal wellness data that kotlinx.serialization encodes and
 * decodes as a single tree. The payload nests a context, a term with its daily schedule, optional
 * phenology advice, two string lists and recipes. The nested types are immutable value classes
 * with no behaviour.
 */
package com.belnorel.app.feature.season

import kotlinx.serialization.Serializable

/**
 * Only prevTermDate and nextTermDate have defaults, so input may omit them; decoding fails if any
 * other property is missing.
 */
@Serializable
data class SeasonWellnessPayload(
    val context: Context,
    val term: Term,
    val phenology: Phenology,
    val yi: List<String>,
    val ji: List<String>,
    val recipes: List<Recipe>,
    val prevTermDate: String? = null,
    val nextTermDate: String? = null
) {
    @Serializable
    data class Context(
        val termName: String,
        val order: Int,
        val dateRange: String,
        val houIndex: Int,
        val dayInTerm: Int,
        val totalDaysInTerm: Int,
        val phaseLabel: String
    )

    @Serializable
    data class Term(
        val termName: String,
        val order: Int,
        val phaseLabels: List<String>,
        val bodyState: String,
        val principles: List<String>,
        val schedule: Schedule
    )

    /**
     * Times are kept as strings, so any parsing or ordering of them happens outside this type.
     */
    @Serializable
    data class Schedule(
        val sunrise: String,
        val sunset: String,
        val entries: List<Entry>
    )

    @Serializable
    data class Entry(
        val time: String,
        val meridian: String,
        val action: String
    )

    /**
     * Each part defaults to null, so an empty object decodes with nothing set.
     */
    @Serializable
    data class Phenology(
        val acupoint: Acupoint? = null,
        val exercise: Exercise? = null,
        val dress: Dress? = null
    )

    @Serializable
    data class Acupoint(
        val name: String,
        val why: String,
        val location: String,
        val technique: String
    )

    @Serializable
    data class Exercise(
        val form: String,
        val essentials: String
    )

    @Serializable
    data class Dress(
        val colors: List<DressColor>,
        val fabric: String
    )

    @Serializable
    data class DressColor(
        val name: String,
        val hex: String,
        val element: String
    )

    @Serializable
    data class Recipe(
        val name: String,
        val solves: String,
        val brief: String
    )
}
