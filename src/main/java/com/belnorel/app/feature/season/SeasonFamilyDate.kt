/*
 * Turns season note records into at most six upcoming family date rows for display. make keeps
 * family-kind records not yet past, orders them by next occurrence, and formats each with a short
 * date plus a lunar or solar subtitle chosen by useLunar.
 */
package com.belnorel.app.feature.season

import java.time.Instant

data class SeasonFamilyDate(
    val title: String,
    val dateText: String,
    val subtitle: String,
    val status: String,
) {
    /**
     * Joins title, date text and subtitle with "|", so rows matching on all three share one id.
     */
    val id: String get() = "$title|$dateText|$subtitle"

    companion object {
        fun make(relativeTo: Instant, notes: List<SeasonNoteRecord>): List<SeasonFamilyDate> =
            notes
                .filter { it.isFamilyKind }
                .filter { it.daysUntil(relativeTo) >= 0 }
                .sortedBy { it.nextOccurrence(relativeTo) }
                .take(6)
                .map { record ->
                    val date = record.nextOccurrence(relativeTo)
                    SeasonFamilyDate(
                        title = record.displayTitle,
                        dateText = SeasonDateText.shortDate(date),
                        subtitle = if (record.useLunar) record.lunarDisplay(date) else record.solarDisplay(date),
                        status = record.reminderText,
                    )
                }
    }
}
