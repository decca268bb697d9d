/*
 * Bundles a mood level, words, causes, free text and an optional day into one immutable value,
 * with defaults for each.
 */
package com.belnorel.app.feature.tools.moodjournal

import com.belnorel.app.feature.mindtrace.data.MoodCause
import com.belnorel.app.feature.mindtrace.data.MoodLevel
import java.time.Instant

/**
 * As a data class, changes go through copy(), and equality compares all five fields.
 */
data class MoodDraft(
    val level: MoodLevel = MoodLevel.flat,
    val words: List<String> = emptyList(),
    val causes: List<MoodCause> = emptyList(),
    val text: String = "",
    val day: Instant? = null,
)
