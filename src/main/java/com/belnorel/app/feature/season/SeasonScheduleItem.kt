/*
 * Builds the season schedule list. It starts with two solar-term rows, today's term and the next
 * one, followed by up to six upcoming notes. Items carry only display data. Their id joins
 * dayText, title and subtitle, so two items with the same three texts share an id.
 */
package com.belnorel.app.feature.season

import java.time.Instant

data class SeasonScheduleItem(
    val dayText: String,
    val title: String,
    val subtitle: String,
    val kind: Kind,
    val isToday: Boolean,
    val isImportant: Boolean,
) {
    enum class Kind {
        SolarTerm,
        Family,
        ChooseDay,
        Reminder
    }

    val id: String
        get() = "$dayText|$title|$subtitle"

    val iconName: String
        get() = when (kind) {
            Kind.SolarTerm -> "sun.max.fill"
            Kind.Family -> "person.2.fill"
            Kind.ChooseDay -> "calendar.badge.clock"
            Kind.Reminder -> "bell.fill"
        }

    companion object {
        fun make(
            relativeTo: Instant,
            archive: SeasonArchive,
            notes: List<SeasonNoteRecord>,
        ): List<SeasonScheduleItem> {
            val current = SeasonSolarTermCalendar.shared.context(relativeTo)
            // Reading the calendar at the next term's start yields that upcoming term's name for
            // the second row.
            val next = SeasonSolarTermCalendar.shared.context(current.nextTermStart)
            val solarItems = listOf(
                SeasonScheduleItem("今天", archive.termName + archive.progressText, "先看天气和体力，再安排外出与家事", Kind.SolarTerm, isToday = true, isImportant = true),
                SeasonScheduleItem(SeasonDateText.shortDate(current.nextTermStart), next.term.termName, "下一个节气节点，适合提前调整节令生活", Kind.SolarTerm, isToday = false, isImportant = false),
            )
            // Notes with a negative daysUntil are dropped. The rest are ordered by next occurrence
            // and six are kept, so together with the two solar rows the final take(8) never cuts
            // any item.
            val noteItems = notes
                .filter { it.daysUntil(relativeTo) >= 0 }
                .sortedBy { it.nextOccurrence(relativeTo) }
                .take(6)
                .map { note ->
                    val daysUntil = note.daysUntil(relativeTo)
                    // A daysUntil of 0 shows "今天" and marks the item as today. Family notes are
                    // always important. Other notes are important only when their reminder rule is
                    // not None.
                    SeasonScheduleItem(
                        dayText = if (daysUntil == 0) "今天" else SeasonDateText.shortDate(note.nextOccurrence(relativeTo)),
                        title = note.displayTitle,
                        subtitle = SeasonDateText.noteSubtitle(note, relativeTo),
                        kind = if (note.isFamilyKind) Kind.Family else Kind.Reminder,
                        isToday = daysUntil == 0,
                        isImportant = note.reminderRule != SeasonNoteReminderRule.None || note.isFamilyKind,
                    )
                }
            return (solarItems + noteItems).take(8)
        }
    }
}
