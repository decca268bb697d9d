package com.belnorel.app.core.api

/** Today reference-period selector: day, week or month. */
enum class TodayReferencePeriod(
    val rawValue: String,
    val title: String,
    val label: String,
) {
    day("day", "日", "今日"),
    week("week", "周", "本周"),
    month("month", "月", "本月");

    /**
     * Same as rawValue, so renaming a raw value changes the id.
     */
    val id: String get() = rawValue
}
