/*
 * Computes the local date-time at which a note's next reminder should fire, or null when there is
 * none. nextFireDate parses the start and resolves the kind, repeat rule and reminder rule. It
 * asks nextOccurrence for the first occurrence on or after a day, sets the clock time with
 * eventDateTime, then subtracts the lead time in reminderFireDate. If that reminder is not after
 * the reference, birthdays and repeating notes retry from the following day. notificationBody
 * separately builds the notification text.
 */
package com.belnorel.app.feature.tools.schedulememo

import com.belnorel.app.feature.season.SeasonCal
import com.belnorel.app.feature.season.SeasonChineseCalendar
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.util.Locale

/** 下一次提醒触发时间计算。 */
object ScheduleReminderCalculator {
    /**
     * Upper bound on retries in nextFireDate, so reminders that keep landing in the past cannot
     * loop without end.
     */
    private const val MAX_PROBES = 30

    /**
     * Reads zone-less text such as 2024-05-01T09:00:00; values carrying an offset fail here and go
     * to the second parser in parseDate.
     */
    private val apiFormatter: DateTimeFormatter =
        DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss", Locale.US)

    /**
     * Tries the plain local pattern first, then an offset date-time converted to wall-clock time
     * in SeasonCal.zone; returns null for null input or text neither parser accepts.
     */
    fun parseDate(value: String?): LocalDateTime? {
        if (value == null) return null
        return try {
            LocalDateTime.parse(value, apiFormatter)
        } catch (_: DateTimeParseException) {
            try {
                OffsetDateTime.parse(value).atZoneSameInstant(SeasonCal.zone).toLocalDateTime()
            } catch (_: DateTimeParseException) {
                null
            }
        }
    }

    /**
     * Example: start 2024-03-10T09:00, daily, hour1, reference 2024-05-01T08:30 gives occurrence
     * 05-01 09:00 and a reminder at 08:00, which is not after the reference, so the search
     * restarts at 05-02 00:00 and returns 2024-05-02T08:00.
     */
    fun nextFireDate(note: ToolNote, reference: LocalDateTime): LocalDateTime? {
        val start = parseDate(note.startDate) ?: return null
        val repeatRule = ScheduleRepeatRule.resolve(note.repeatRule)
        val kind = ScheduleNoteKind.resolve(note.kind)
        var candidateReference = reference
        var probe = 0
        while (probe < MAX_PROBES) {
            val occurrence = nextOccurrence(
                start,
                kind,
                repeatRule,
                note.useLunar ?: false,
                candidateReference,
            ) ?: return null
            // Birthdays and countdowns are handled as all-day whatever the note's own flag says.
            val allDay = (note.allDay ?: false) || kind == ScheduleNoteKind.birthday || kind == ScheduleNoteKind.countdown
            val eventDate = eventDateTime(start, occurrence, allDay)
            val reminderAt = reminderFireDate(eventDate, ScheduleReminderRule.resolve(note.reminderRule))
                ?: return null
            // Compares against the caller's original reference, not the advanced
            // candidateReference, so only reminders strictly in the future are returned.
            if (reminderAt > reference) return reminderAt
            // Birthdays repeat yearly whatever repeatRule says; a one-off note whose reminder has
            // passed ends with null.
            if (kind == ScheduleNoteKind.birthday || repeatRule != ScheduleRepeatRule.once) {
                candidateReference = occurrence.toLocalDate().atStartOfDay().plusDays(1)
                probe++
                continue
            }
            return null
        }
        return null
    }

    /**
     * Works at day granularity from the day of from; for once it returns start unchanged even when
     * start is already past.
     */
    private fun nextOccurrence(
        start: LocalDateTime,
        kind: ScheduleNoteKind,
        repeatRule: ScheduleRepeatRule,
        useLunar: Boolean,
        from: LocalDateTime,
    ): LocalDateTime? {
        val reference = from.toLocalDate().atStartOfDay()
        val startDay = start.toLocalDate().atStartOfDay()
        if (kind == ScheduleNoteKind.birthday) {
            return if (useLunar) nextLunarMatch(start, reference) else nextSolarMatch(start, reference)
        }
        return when (repeatRule) {
            ScheduleRepeatRule.once -> start
            ScheduleRepeatRule.daily -> {
                // Before the start day the occurrence is start itself; from then on it is the
                // reference day at the start's hour and minute.
                if (reference < startDay) start
                else reference.with(LocalTime.of(start.hour, start.minute, 0))
            }
            ScheduleRepeatRule.weekly -> {
                val targetWeekday = swiftWeekday(start.dayOfWeek)
                var d = if (reference < startDay) startDay else reference
                // Scans 8 days from the later of reference and the start day; a match must also
                // fall on or after the start day, otherwise null.
                repeat(8) {
                    if (swiftWeekday(d.dayOfWeek) == targetWeekday && d >= startDay) return d
                    d = d.plusDays(1)
                }
                null
            }
            // Scans 15 months from the reference month; rolloverDate can push the day into the
            // next month, e.g. day 31 in June gives July 1.
            ScheduleRepeatRule.monthly -> {
                val day = start.dayOfMonth
                for (i in 0 until 15) {
                    val ym = reference.plusMonths(i.toLong())
                    val candidate = rolloverDate(ym.year, ym.monthValue, day).atStartOfDay()
                    if (candidate >= reference && candidate >= startDay) return candidate
                }
                null
            }
            ScheduleRepeatRule.yearlySolar -> nextSolarMatch(start, reference)
            ScheduleRepeatRule.yearlyLunar -> nextLunarMatch(start, reference)
        }
    }

    /**
     * Checks the reference year and the next two; a Feb 29 start gives March 1 in a common year
     * through rolloverDate.
     */
    private fun nextSolarMatch(start: LocalDateTime, reference: LocalDateTime): LocalDateTime? {
        val month = start.monthValue
        val day = start.dayOfMonth
        for (year in reference.year..(reference.year + 2)) {
            val candidate = rolloverDate(year, month, day).atStartOfDay()
            if (candidate >= reference) return candidate
        }
        return null
    }

    /**
     * Steps one day at a time for at most 800 days, returning the first day whose month and day
     * from SeasonChineseCalendar.components equal the start's, or null.
     */
    private fun nextLunarMatch(start: LocalDateTime, reference: LocalDateTime): LocalDateTime? {
        val target = SeasonChineseCalendar.components(start.atZone(SeasonCal.zone).toInstant())
        var cursor = reference
        repeat(800) {
            val c = SeasonChineseCalendar.components(cursor.atZone(SeasonCal.zone).toInstant())
            if (c.month == target.month && c.day == target.day) return cursor
            cursor = cursor.plusDays(1)
        }
        return null
    }

    private fun eventDateTime(start: LocalDateTime, occurrence: LocalDateTime, allDay: Boolean): LocalDateTime {
        // All-day events use 10:00, so dayBefore1 fires at 10:00 on the previous day.
        val time = if (allDay) LocalTime.of(10, 0) else LocalTime.of(start.hour, start.minute, 0)
        return occurrence.with(time)
    }

    private fun reminderFireDate(event: LocalDateTime, rule: ScheduleReminderRule): LocalDateTime? =
        when (rule) {
            // none yields null, which makes nextFireDate return null.
            ScheduleReminderRule.none -> null
            ScheduleReminderRule.onTime -> event
            ScheduleReminderRule.min30 -> event.minusMinutes(30)
            ScheduleReminderRule.hour1 -> event.minusHours(1)
            ScheduleReminderRule.dayBefore1 -> event.minusDays(1)
            ScheduleReminderRule.dayBefore3 -> event.minusDays(3)
            ScheduleReminderRule.week1 -> event.minusDays(7)
        }

    /** 通知正文摘要 */
    fun notificationBody(note: ToolNote): String {
        val parts = mutableListOf(
            ScheduleNoteKind.resolve(note.kind).title,
            ScheduleMemoDates.displayDate(note.startDate),
        )
        // Splits on spaces, 、, ， and commas, drops empty pieces and keeps at most three, e.g.
        // "甲、乙，丙 丁" becomes "宜 甲 乙 丙".
        val yi = note.yiSnapshot?.scheduleNonEmpty?.split(' ', '、', '，', ',')
            ?.filter { it.isNotEmpty() }?.take(3)?.joinToString(" ")
        if (!yi.isNullOrEmpty()) parts.add("宜 $yi")
        return parts.joinToString(" · ")
    }

    /**
     * Adds the day to the 1st of the month, so overflow rolls forward: (2023, 2, 30) gives
     * 2023-03-02.
     */
    private fun rolloverDate(year: Int, month: Int, day: Int): LocalDate =
        LocalDate.of(year, month, 1).plusDays((day - 1).toLong())

    /**
     * Maps Sunday to 1 and Monday to Saturday to 2 through 7; weekly matching compares only these
     * numbers.
     */
    private fun swiftWeekday(dow: java.time.DayOfWeek): Int =
        if (dow == java.time.DayOfWeek.SUNDAY) 1 else dow.value + 1
}
