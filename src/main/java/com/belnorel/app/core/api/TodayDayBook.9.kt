package com.belnorel.app.core.api

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing from the input; any other missing field makes decoding fail.
 */
@Serializable
data class TodayDayBook(
    val today: Day,
    val lunar: Lunar,
    val weather: Weather,
    val days: List<WeekDay>,
    val locationNote: String? = null,
    val copy: Map<String, String>
) {
    /**
     * id has no backing field, so it is never serialized; it mirrors date, so two entries with the
     * same date share an id.
     */
    @Serializable
    data class WeekDay(
        val date: String,
        val weekday: String,
        val lunarDay: String,
        val term: String? = null,
        val ganZhi: String,
        val weather: String,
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
        val hours: List<HourWindow>? = null
    ) { val id: String get() = date }


}
