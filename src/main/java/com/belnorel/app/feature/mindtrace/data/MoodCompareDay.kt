package com.belnorel.app.feature.mindtrace.data

/** One day in the comparison of forecast and recorded mood. */
data class MoodCompareDay(
    val dayKey: String,
    val dayNumber: Int,
    val isToday: Boolean,
    val forecast: Int?,   // forecast mood level, null when none
    val recorded: Int?,   // recorded mood level, null when none
    val done: Boolean = false,
    val isFuture: Boolean = false,
)
