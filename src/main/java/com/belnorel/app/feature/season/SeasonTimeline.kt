/*
 * Builds the list of timeline nodes from the start of today through 90 days ahead. It merges solar
 * terms, festivals, family birthdays, notes and kept favorite dates into one list. Every date is
 * cut to the start of its day through SeasonCal, so daysUntil counts whole days. Sources are
 * appended in a fixed order, and the kept-date step checks the note nodes added before it for
 * duplicates. The result is sorted by date, then by sortPriority.
 */
package com.belnorel.app.feature.season

import com.belnorel.app.feature.tools.schedulememo.ToolAuspiciousFavorite
import java.time.Instant

/** 把节气、节日、纪念日、备忘、记住的日子放到同一条时间轴上。 */
object SeasonTimeline {
    /**
     * Window length in days, inclusive at both ends, so 0..horizon spans 91 days.
     */
    const val horizon = 90

    fun nodes(
        today: Instant,
        familyBirthdays: List<FamilyArchiveBirthday>,
        notes: List<SeasonNoteRecord>,
        kept: List<ToolAuspiciousFavorite> = emptyList(),
    ): List<SeasonNode> {
        val start = SeasonCal.startOfDay(today)
        val end = SeasonCal.addDays(start, horizon)
        val out = mutableListOf<SeasonNode>()

        val shared = SeasonSolarTermCalendar.shared
        val now = shared.context(start)
        // Today gets a term node only when the current term began on today's start; later terms
        // come from the loop, which begins at nextTermStart.
        if (SeasonCal.startOfDay(now.termStart) == start) out.add(termNode(now.term, start, 0))
        var cursor = now.nextTermStart
        var guard = 0
        // guard caps the walk at 10 further terms, so this loop adds at most 10 nodes however far
        // end lies.
        while (cursor <= end && guard < 10) {
            val ctx = shared.context(cursor)
            val day = SeasonCal.startOfDay(cursor)
            out.add(termNode(ctx.term, day, daysBetween(start, day)))
            cursor = ctx.nextTermStart; guard++
        }

        // Checks each day in the window, and i doubles as that day's daysUntil.
        for (i in 0..horizon) {
            val date = SeasonCal.addDays(start, i)
            SeasonFestivalCalendar.festival(date)?.let {
                out.add(
                    SeasonNode(
                        id = "fest-${SeasonDateText.key(date)}",
                        date = date,
                        kind = SeasonNode.Kind.Festival,
                        title = it.name,
                        subtitle = it.line,
                        daysUntil = i,
                    ),
                )
            }
        }

        // Family birthdays whose profile already has a Birthday note are skipped below, so that
        // person appears once, through the note loop.
        val noteText = notes.filter { it.kind == SeasonNoteKind.Birthday }
        val noteProfileIds = noteText.mapNotNull { it.profileId }.toSet()
        familyBirthdays
            .filter { it.daysUntil <= horizon && !noteProfileIds.contains(it.id) }
            .forEach { person ->
                var subtitle = "农历${person.lunarText}"
                // A turningAge of zero or less leaves off the age suffix.
                if (person.turningAge > 0) subtitle += " · 满${person.turningAge}岁"
                out.add(
                    SeasonNode(
                        id = "family-${person.id}",
                        date = person.date,
                        kind = SeasonNode.Kind.Birthday,
                        title = "${person.name}的生日",
                        subtitle = subtitle,
                        daysUntil = person.daysUntil,
                        memoTitle = "${person.name}的生日",
                    ),
                )
            }

        for (note in notes) {
            val occurrence = when (note.repeatRule) {
                // continue inside the when skips the whole note, so daily, weekly and monthly
                // notes never reach the timeline.
                SeasonNoteRepeatRule.Daily, SeasonNoteRepeatRule.Weekly, SeasonNoteRepeatRule.Monthly -> continue
                else -> SeasonCal.startOfDay(note.nextOccurrence(start))
            }
            val days = daysBetween(start, occurrence)
            // Occurrences before today (negative days) or past the horizon are dropped.
            if (days in 0..horizon) {
                val node = when (note.kind) {
                    SeasonNoteKind.Birthday -> SeasonNode.Kind.Birthday
                    SeasonNoteKind.Countdown -> SeasonNode.Kind.Countdown
                    else -> SeasonNode.Kind.Memo
                }
                out.add(
                    SeasonNode(
                        id = "note-${note.id}",
                        date = occurrence,
                        kind = node,
                        title = note.displayTitle,
                        subtitle = SeasonDateText.noteSubtitle(note, start),
                        daysUntil = days,
                        noteID = note.id,
                    ),
                )
            }
        }

        for (favorite in kept) {
            // Any missing link (no dateResult, no solarDate, or a key that fails to parse) skips
            // the favorite.
            val result = favorite.dateResult ?: continue
            val key = result.solarDate ?: continue
            val parsed = SeasonDateCoding.parseDay(key) ?: continue
            val day = SeasonCal.startOfDay(parsed)
            val days = daysBetween(start, day)
            if (days !in 0..horizon) continue
            val title = favorite.activityDisplayName?.nonEmpty ?: "挑好的日子"
            // Skips the kept date when a note node on the same day already has a title containing
            // this one; for example, a note titled "Move house prep" hides a kept "Move house".
            if (out.any { it.noteID != null && it.date == day && it.title.contains(title) }) continue
            out.add(
                SeasonNode(
                    id = "kept-${favorite.id}",
                    date = day,
                    kind = SeasonNode.Kind.Kept,
                    title = title,
                    subtitle = "先留着，还没定 · 农历${SeasonChineseCalendar.lunarText(day)}",
                    daysUntil = days,
                    keptID = favorite.id,
                ),
            )
        }

        // sortedWith is stable, so nodes with equal date and priority keep their insertion order.
        return out.sortedWith { l, r ->
            if (l.date != r.date) l.date.compareTo(r.date) else l.sortPriority.compareTo(r.sortPriority)
        }
    }

    /**
     * Only other is cut to the start of its day; the callers here pass start as the first
     * argument, which is already aligned.
     */
    private fun daysBetween(instant: Instant, other: Instant): Int =
        SeasonCal.dayDiff(instant, SeasonCal.startOfDay(other))

    /**
     * The id joins the term value with the day key, so the same term in another year gets a
     * distinct id.
     */
    private fun termNode(term: SeasonSolarTerm, date: Instant, days: Int): SeasonNode =
        SeasonNode(
            id = "term-${term.rawValue}-${SeasonDateText.key(date)}",
            date = date,
            kind = SeasonNode.Kind.Term(term.rawValue),
            title = term.termName,
            subtitle = SeasonAlmanac.guide(term.rawValue).essence,
            daysUntil = days,
        )
}
