/*
 * Holds a biography draft as immutable nested data classes grouping thesis, figure and birth text
 * under a version.
 */
package com.belnorel.app.feature.today.biography

data class TodayBiographyDraft(
    val version: String,
    val thesis: Thesis,
    val figure: Figure,
    val birth: Birth
) {
    data class Thesis(
        val headline: String,
        val lesson: String
    )

    data class Figure(
        val measure: String,
        val objectName: String,
        val dayMaster: String = ""
    )

    /**
     * Only dateText is required; the other birth fields default to null.
     */
    data class Birth(
        val dateText: String,
        val termName: String? = null,
        val daysAfterTerm: Int? = null,
        val hourLight: String? = null
    )
}
