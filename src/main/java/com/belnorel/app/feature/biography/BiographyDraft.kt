package com.belnorel.app.feature.biography

import kotlinx.serialization.Serializable

@Serializable
data class BiographyDraft(
    val version: String,
    val bazi: String,
    val gender: Int,
    val thesis: Thesis,
    val figure: Figure,
    val birth: Birth,
    val weather: Weather,
    val support: Support,
    val structure: Structure,
    val claims: List<BiographyClaim>,
    val hourVaries: List<String>? = null,
) {

    /**
     * hourPending is nullable; comparing with true treats null as not pending.
     */
    val isHourPending: Boolean get() = birth.hourPending == true
    /**
     * A key varies only while the hour is pending; a null hourVaries counts as an empty list, so
     * nothing varies.
     */
    fun varies(key: String): Boolean = isHourPending && key in (hourVaries ?: emptyList())

    @Serializable
    data class Thesis(
        val oneLiner: String,
        val markers: List<String>,
        val ohang: String,
        val dmStrength: String,
        val yongsin: String,
    )

    @Serializable
    data class Figure(
        val binary: String,
        val weeklies: List<Weekly>,
    ) {
        @Serializable data class Weekly(val weekday: String, val ml: Int)
    }

    /**
     * The last three fields have defaults, so input without them still decodes.
     */
    @Serializable
    data class Birth(
        val dateText: String,
        val termName: String,
        val daysAfterTerm: Int?,
        val seasonName: String,
        val hourBranch: String?,
        val hourName: String?,
        val hourPending: Boolean? = false,
        val hourRange: String? = null,
        val hourMonthPillar: String? = null,
    )

}
