package com.belnorel.app.feature.mindtrace.data

import java.time.Instant
import kotlinx.serialization.Serializable

/**
 * A day's mood check-in for a single owner, keyed by [dayKey].
 *
 * The mood is stored as a raw [level]; the optional look-ahead lives in the
 * `forecast*` fields of the same note.
 */
@Serializable
data class MoodNote(
    val id: String,
    var ownerID: String,
    val dayKey: String,
    var level: Int,
    var words: List<String>,
    var causes: List<String>,
    var text: String,
    var forecastLevel: Int? = null,
    var forecastWord: String? = null,
    var forecastWeatherWord: String? = null,
    @Serializable(with = Iso8601InstantSerializer::class) val createdAt: Instant,
    @Serializable(with = Iso8601InstantSerializer::class) var updatedAt: Instant,
) {
    /** The mood level as the shared domain enum (clamped). */
    val moodLevel: MoodLevel get() = MoodLevel.clamping(level)

    /** The look-ahead level, if present. */
    val forecastMoodLevel: MoodLevel? get() = forecastLevel?.let { MoodLevel.clamping(it) }

    /** The chosen [words] joined as "A · B", falling back to the level's
     *  own phrase when none were picked. */
    val summaryWords: String
        get() =
            if (words.isEmpty()) moodLevel.word else words.joinToString(" · ")
}
