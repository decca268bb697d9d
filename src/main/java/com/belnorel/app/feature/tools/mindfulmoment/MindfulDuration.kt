/*
 * Fixed lengths in minutes, each giving seconds, a written-out phrase and a numeric title.
 */
package com.belnorel.app.feature.tools.mindfulmoment

enum class MindfulDuration(val rawValue: Int) {
    Three(3),
    Five(5),
    Ten(10),
    Twenty(20);

    val seconds: Double get() = (rawValue * 60).toDouble()

    val phrase: String
        get() = when (this) {
            Three -> "三分钟"
            Five -> "五分钟"
            Ten -> "十分钟"
            Twenty -> "二十分钟"
        }

    val title: String get() = "$rawValue 分钟"

    companion object {
        /**
         * Maps a stored minute count back to an entry, or null if none matches.
         */
        fun fromRaw(raw: Int): MindfulDuration? =
            entries.firstOrNull { it.rawValue == raw }
    }
}
