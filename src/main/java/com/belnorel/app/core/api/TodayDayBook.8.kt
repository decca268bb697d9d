package com.belnorel.app.core.api

import kotlinx.serialization.Serializable

/**
 * An absent copy decodes to an empty map, never null.
 */
@Serializable
data class TodayDayBook(
    val copy: Map<String, String> = emptyMap(),
) {

    /**
     * Missing keys decode to these defaults, and an absent cast stays null rather than an empty
     * list.
     */
    @Serializable
    data class Scene(
        val level: String = "sky",
        val vw: String = "",
        val cast: List<Support>? = null,
        val ch: String = "",
    ) {
        @Serializable
        data class Support(val where: String, val ch: String)
    }

    /**
     * Every field lacks a default, so decoding fails when any is absent. The id getter has no
     * backing field, so it is never written to JSON, and two spans with the same startDate share
     * an id.
     */
    @Serializable
    data class TermSpan(
        val name: String,
        val startDate: String,
        val endDate: String,
        val monthGanZhi: String,                // 节气月干支
        val mood: String,
        val bestDays: List<PickDay>,
        val careDays: List<PickDay>,
    ) {
        // A span is identified by its start date
        val id: String get() = startDate
    }

    /**
     * Only the null-defaulted fields may be omitted from input; every other field is required.
     */
    @Serializable
    data class WeekDay(
        val date: String,
        val weekday: String,
        val lunarDay: String,                   // 农历日
        val term: String? = null,               // 节气
        val ganZhi: String,                     // 日干支
        val weather: String,                    // 日天气
        val weatherWord: String,
        val role: String,
        val tone: String,
        val intensity: Double,
        val mood: Int? = null,
        val isToday: Boolean,
        val note: String,
        val flags: Flags,
        val headline: String? = null,
        val plain: String? = null,
        val action: Action? = null,
        val hours: List<HourWindow>? = null,
    )

}
