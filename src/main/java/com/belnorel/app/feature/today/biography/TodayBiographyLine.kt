/*
 * Pairs a label with text as one immutable biography line.
 */
package com.belnorel.app.feature.today.biography

data class TodayBiographyLine(
    val label: String,
    val text: String
)
