package com.belnorel.app.core.api

import kotlinx.serialization.Serializable

@Serializable
class TodayDayBook(private val copy: Map<String, String>) {

    @Serializable
    data class Action(
        val id: String,
        val doText: String,
        val why: String
    )

    /**
     * Only fields with a default may be missing from input, and they decode as null; any other
     * absent field, such as story or hours, makes decoding fail.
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
        val hours: List<HourWindow>
    )
}
