/*
 * Builds display strings for dates and notes: day and month keys, a month/day label and a note
 * subtitle.
 */
package com.belnorel.app.feature.season

import java.time.Instant

object SeasonDateText {
    fun key(date: Instant): String = SeasonDateCoding.dayString(date)

    /**
     * Zero-padded, with Locale.ROOT keeping the digits independent of the device locale; shortDate
     * is not padded.
     */
    fun monthKey(date: Instant): String =
        "%04d-%02d".format(java.util.Locale.ROOT, SeasonCal.year(date), SeasonCal.month(date))

    fun shortDate(date: Instant): String = "${SeasonCal.month(date)}/${SeasonCal.day(date)}"

    fun noteSubtitle(note: SeasonNoteRecord, reference: Instant): String {
        val parts = mutableListOf<String>()
        val next = note.nextOccurrence(reference)
        // Only the first matching branch adds a date part. For example, a timed repeating plan
        // yields its time followed by the repeat title.
        if (note.useLunar && (note.kind == SeasonNoteKind.Birthday || note.repeatRule == SeasonNoteRepeatRule.YearlyLunar)) {
            parts += note.lunarDisplay(next)
        } else if (note.kind == SeasonNoteKind.Schedule && note.endDate != null) {
            parts += "${note.timeDisplay(next)}-${note.timeDisplay(note.endDate)}"
        } else if (note.kind == SeasonNoteKind.Plan && !note.isAllDay) {
            parts += note.timeDisplay(next)
        }
        if (note.repeatRule != SeasonNoteRepeatRule.Once) parts += note.repeatRule.title
        if (note.reminderRule != SeasonNoteReminderRule.None) parts += note.reminderText
        // A note with nothing else to show falls back to its kind title.
        if (parts.isEmpty()) parts += note.kind.title
        return parts.joinToString(" · ")
    }
}
