/*
 * Holds one suggested day; id joins dateText and timeReference with a vertical bar.
 */
package com.belnorel.app.feature.season

data class SeasonCandidateDay(
    val dateText: String,
    val weekday: String,
    val lunarText: String,
    val reason: String,
    val timeReference: String,
    val isSaved: Boolean,
) { val id: String get() = "$dateText|$timeReference" }
