package com.belnorel.app.core.api

import kotlinx.serialization.Serializable

/**
 * A payload without copy decodes to an empty map; person and day have no defaults and must be
 * present.
 */
@Serializable
data class TodayDayBook(
    val person: Person,
    val day: Day,
    val copy: Map<String, String> = emptyMap(),
) {
    @Serializable
    data class Person(
        /** The user's day master. */
        val dayMaster: String,
        val element: String,
        val measure: String,
        val objectName: String,
        val level: String,
        /** The [level] in plain words. */
        val levelPlain: String,
        val remedyElement: String,
        val remedyRole: String,
    )

    @Serializable
    data class PickDay(
        /** Also serves as the [id]. */
        val date: String,
        val weekday: String,
        val ganZhi: String,
        val weather: String,
        /** The [weather] as a word. */
        val weatherWord: String,
        val tone: String,
        /** The person-specific fit sentence. */
        val fit: String,
    ) {
        /**
         * Has no backing field, so serialization neither writes nor reads it; it always equals
         * date.
         */
        val id: String get() = date
    }
}
