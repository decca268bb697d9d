package com.belnorel.app.feature.tools.schedulememo

/** How a note's reminder repeats. */
enum class ScheduleRepeatRule(val rawValue: String) {
    /**
     * rawValue is the persisted form; changing one makes stored values resolve to once.
     */
    once("once"),
    daily("daily"),
    weekly("weekly"),
    monthly("monthly"),
    /** Yearly recurrence on the solar (Gregorian) date. */
    yearlySolar("yearlySolar"),
    /** Yearly recurrence on the lunar date. */
    yearlyLunar("yearlyLunar");

    val title: String
        get() = when (this) {
            once -> "仅一次"; daily -> "每天"; weekly -> "每周"; monthly -> "每月"
            yearlySolar -> "公历每年"; yearlyLunar -> "农历每年"
        }

    companion object {
        /** Unknown or missing values resolve to [once]. */
        fun resolve(rawValue: String?): ScheduleRepeatRule =
            entries.firstOrNull { it.rawValue == (rawValue ?: "") } ?: once
    }
}
