/*
 * Names four soundscapes by a raw string and maps each to a display title, a sound noun and an
 * audio resource name. fromRaw turns a stored raw string back into an entry.
 */
package com.belnorel.app.feature.tools.mindfulmoment

enum class MindfulSoundscape(val rawValue: String) {
    Tide("tide"), Rain("rain"), Pine("pine"), Stream("stream");

    val title get() = when (this) {
        Tide -> "潮水"
        Rain -> "雨檐"
        Pine -> "松风"
        Stream -> "溪涧"
    }

    val soundNoun get() = when (this) {
        Tide -> "潮声"
        Rain -> "雨声"
        Pine -> "风声"
        Stream -> "水声"
    }

    val audioResourceName get() = when (this) {
        Tide -> "mindful-tide"
        Rain -> "mindful-rain-eave"
        Pine -> "mindful-pine-wind"
        Stream -> "mindful-stream"
    }

    companion object {
        /**
         * Matching is exact, so any unknown string, including a differently cased one such as
         * "Tide", returns null.
         */
        fun fromRaw(raw: String): MindfulSoundscape? = entries.firstOrNull { it.rawValue == raw }
    }
}
