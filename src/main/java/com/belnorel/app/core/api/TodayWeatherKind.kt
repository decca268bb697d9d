/*
 * Names five weather kinds and parses raw strings into them, using cloud when no kind matches.
 */
package com.belnorel.app.core.api

/** Today weather kind. */
enum class TodayWeatherKind(val rawValue: String) {
    wind("wind"), sun("sun"), cloud("cloud"), frost("frost"), rain("rain");

    companion object {
        /**
         * Matching is exact and case-sensitive, so "Rain" yields cloud.
         */
        operator fun invoke(raw: String): TodayWeatherKind =
            entries.firstOrNull { it.rawValue == raw } ?: cloud
    }
}
