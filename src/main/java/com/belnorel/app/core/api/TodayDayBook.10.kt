package com.belnorel.app.core.api

import kotlinx.serialization.Serializable

@Serializable
class TodayDayBook {
    /**
     * Decoding fails if any field without a default is missing; the six defaulted fields may be
     * omitted. Flags and Action must be serializable too.
     */
    @Serializable
    class WeekDay(
        private val date: String,
        private val weekday: String,
        private val lunarDay: String,
        private val term: String? = null,
        private val ganZhi: String,
        private val weather: String,
        private val weatherWord: String,
        private val role: String,
        private val tone: String,
        private val intensity: Double,
        private val mood: Int? = null,
        private val isToday: Boolean,
        private val note: String,
        private val flags: Flags,
        private val headline: String? = null,
        private val plain: String? = null,
        private val action: Action? = null,
        private val hours: List<String>? = null,
    )
}
