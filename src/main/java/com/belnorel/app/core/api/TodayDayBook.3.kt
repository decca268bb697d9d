package com.belnorel.app.core.api

import kotlinx.serialization.Serializable

/**
 * Day and copy have no defaults, so kotlinx.serialization rejects input missing either.
 */
@Serializable
data class TodayDayBook(
    val day: Day,
    val copy: Map<String, String>,
) {
    /**
     * Only the fields defaulted to null may be absent from input; every other Day field is
     * required for decoding to succeed.
     */
    @Serializable
    data class Day(
        val date: String,
        val weekday: String,
        val lunarText: String,
        val termName: String? = null,
        val termRelation: String? = null,
        val ganZhi: String,
        val gan: String,
        val zhi: String,
        val ganElement: String,
        val zhiElement: String,
        val weather: String,
        val weatherWord: String,
        val role: String,
        val tone: String,
        val toneWord: String,
        val intensity: Double,
        val flags: Flags,
        val headline: String,
        val sub: String,
        val mood: Int? = null,
        val plain: String? = null,
        val story: List<String>,
        val notes: List<Note>,
        val action: Action? = null,
        val hours: List<HourWindow>,
    )

}
