package com.belnorel.app.core.api

import kotlinx.serialization.Serializable

/**
 * The private copy map is still a constructor property, so kotlinx.serialization reads and writes
 * it like the public fields.
 */
@Serializable
data class TodayDayBook(
    val label: String,
    val ganZhi: String,
    val start: String,
    val end: String,
    val daysTotal: Int,
    val index: Int,
    val progress: Double,
    val remainingDays: Int,
    val daysLived: Int,
    val branch: String,
    val hexagram: String,
    val hexagramNumber: Int,
    val line: String,
    val sunrise: String,
    val sunset: String,
    val sunHours: String,
    val isPeakDay: Boolean,
    val months: List<MonthSpan>,
    val notes: List<Note>,
    private val copy: Map<String, String>,
) {
    @Serializable
    data class MonthSpan(
        val name: String,
        val ganZhi: String,
        val startTerm: String,
        val startDate: String,
        val endDate: String,
        val weather: String,
        val weatherWord: String,
        val role: String,
        val tone: String,
        val toneWord: String,
        val note: String,
        val isCurrent: Boolean,
    ) {
        // Identifies a span by its ganZhi together with its start date.
        val id: String get() = ganZhi + startDate
    }

    @Serializable
    data class Note(
        val term: String,
        val title: String,
        val text: String,
    ) {
        /**
         * A note's id is its term alone, so two notes that share a term also share an id.
         */
        val id: String get() = term
    }
}
