package com.belnorel.app.core.api

/** Three-way day tone with its fallback mood. */
enum class TodayDayTone(val rawValue: String) {
    good("good"), bad("bad"), flat("flat");

    /** Mood used as a fallback for this tone. */
    val fallbackMood: Int
        get() = when (this) {
            good -> 4
            flat -> 3
            bad -> 2
        }

    companion object {
        /**
         * Unknown raw values map to flat instead of throwing, giving mood 3.
         */
        operator fun invoke(raw: String): TodayDayTone = entries.firstOrNull { it.rawValue == raw } ?: flat
    }
}
