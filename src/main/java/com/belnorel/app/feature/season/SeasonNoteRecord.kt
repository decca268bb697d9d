/*
 * SeasonNoteRecord holds one serializable note (a birthday, countdown or repeating event) and
 * works out when it next falls relative to a reference instant. nextOccurrence truncates the
 * reference to the start of its day and, depending on kind and repeatRule, either returns a fixed
 * instant or scans forward day by day through the companion helpers for a matching solar date,
 * lunar date, weekday or day of month. daysUntil builds on that result, and the display helpers
 * format dates through SeasonCal and SeasonChineseCalendar.
 */
package com.belnorel.app.feature.season

import java.time.Instant
import kotlinx.serialization.Serializable

@Serializable
data class SeasonNoteRecord(
    val id: String,
    val kind: SeasonNoteKind,
    val title: String,
    val isAllDay: Boolean,
    @Serializable(with = SeasonInstantSerializer::class)
    val startDate: Instant,
    @Serializable(with = SeasonInstantSerializer::class)
    val endDate: Instant? = null,
    val useLunar: Boolean,
    val repeatRule: SeasonNoteRepeatRule,
    val reminderRule: SeasonNoteReminderRule,
    val showCountdown: Boolean,
    val showAge: Boolean,
    val showOnHome: Boolean,
    val yiSnapshot: String,
    val jiSnapshot: String,
    val profileId: String? = null,
    val profileName: String? = null,
    @Serializable(with = SeasonInstantSerializer::class)
    val createdAt: Instant,
) {
    /**
     * Birthdays ignore repeatRule and choose lunar or solar matching by useLunar. Once always
     * returns startDate, even when it is already past. Daily returns the reference itself, keeping
     * its time, once the start day is reached. Weekly and Monthly return startDate until that day
     * arrives, then scan forward. Every scan starts at today, so a match on the reference day
     * returns today.
     */
    fun nextOccurrence(reference: Instant = Instant.now()): Instant {
        val today = SeasonCal.startOfDay(reference)
        val baseDate = SeasonCal.startOfDay(startDate)
        return if (kind == SeasonNoteKind.Birthday) {
            if (useLunar) nextLunarMatch(startDate, today) else nextSolarMatch(startDate, today)
        } else {
            when (repeatRule) {
                SeasonNoteRepeatRule.Once -> startDate
                SeasonNoteRepeatRule.YearlySolar -> nextSolarMatch(startDate, today)
                SeasonNoteRepeatRule.YearlyLunar -> nextLunarMatch(startDate, today)
                SeasonNoteRepeatRule.Daily -> when {
                    today < baseDate -> startDate
                    else -> reference
                }
                SeasonNoteRepeatRule.Weekly -> if (today < baseDate) startDate else nextWeekdayMatch(startDate, today)
                SeasonNoteRepeatRule.Monthly -> if (today < baseDate) startDate else nextMonthDayMatch(startDate, today)
            }
        }
    }

    /**
     * Both ends are truncated to the start of day, so a later time on the same day counts as 0. A
     * past Once note gives a negative count.
     */
    fun daysUntil(reference: Instant): Int =
        SeasonCal.dayDiff(SeasonCal.startOfDay(reference), SeasonCal.startOfDay(nextOccurrence(reference)))

    fun timeDisplay(date: Instant): String =
        "%02d:%02d".format(SeasonCal.hour(date), SeasonCal.minute(date))

    fun solarDisplay(date: Instant): String {
        val weekday = listOf("日", "一", "二", "三", "四", "五", "六")
        // Subtracting one maps weekday 1 to 日. A value outside 1..7 leaves the weekday text empty.
        val w = SeasonCal.weekday(date) - 1
        val wStr = if (w in weekday.indices) "周${weekday[w]}" else ""
        return "%d年%02d月%02d日 %s".format(SeasonCal.year(date), SeasonCal.month(date), SeasonCal.day(date), wStr)
    }

    fun lunarDisplay(date: Instant): String {
        val comp = SeasonChineseCalendar.components(date)
        val leap = if (comp.isLeapMonth) "闰" else ""
        // The month goes through abs, the same way it does in nextLunarMatch, so a negative month
        // value takes the same name as its positive one.
        return "农历$leap${lunarMonthHan(kotlin.math.abs(comp.month))}${lunarDayHan(comp.day)}"
    }

    val isFamilyKind: Boolean get() =
        kind == SeasonNoteKind.Birthday || kind == SeasonNoteKind.Countdown

    val displayTitle: String get() =
        if (title.trim().isEmpty()) kind.title else title

    val reminderText: String get() = reminderRule.title

    /**
     * Birthdays and countdowns get a lower number (1) than all other kinds (2).
     */
    fun getSortPriority(): Int = if (isFamilyKind) 1 else 2

    companion object {
        /**
         * If no day in the 800-day window matches the month and day, the original date is returned
         * unchanged.
         */
        private fun nextSolarMatch(date: Instant, today: Instant): Instant {
            val month = SeasonCal.month(date)
            val day = SeasonCal.day(date)
            var cursor = today
            repeat(800) {
                if (SeasonCal.month(cursor) == month && SeasonCal.day(cursor) == day) return cursor
                cursor = SeasonCal.addDays(cursor, 1)
            }
            return date
        }

        /**
         * Comparing absolute months lets a leap month and the regular month with the same number
         * both match, and the earlier day wins.
         */
        private fun nextLunarMatch(date: Instant, today: Instant): Instant {
            val comp = SeasonChineseCalendar.components(date)
            val absMonth = kotlin.math.abs(comp.month)
            val day = comp.day
            var cursor = today
            repeat(800) {
                val component = SeasonChineseCalendar.components(cursor)
                if (kotlin.math.abs(component.month) == absMonth && component.day == day) return cursor
                cursor = SeasonCal.addDays(cursor, 1)
            }
            return date
        }

        /**
         * Fourteen days always include every weekday, so the date fallback is not reached.
         */
        private fun nextWeekdayMatch(date: Instant, today: Instant): Instant {
            val weekday = SeasonCal.weekday(date)
            var cursor = today
            repeat(14) {
                if (SeasonCal.weekday(cursor) == weekday) return cursor
                cursor = SeasonCal.addDays(cursor, 1)
            }
            return date
        }

        /**
         * For a start on the 31st, a scan from April 5 skips April, which has no 31st, and finds
         * May 31 after 56 steps.
         */
        private fun nextMonthDayMatch(date: Instant, today: Instant): Instant {
            val day = SeasonCal.day(date)
            var cursor = today
            repeat(70) {
                if (SeasonCal.day(cursor) == day) return cursor
                cursor = SeasonCal.addDays(cursor, 1)
            }
            return date
        }

        fun lunarMonthHan(month: Int): String =
            SeasonChineseCalendar.lunarMonthHan(month)

        fun lunarDayHan(day: Int): String =
            SeasonChineseCalendar.lunarDayHan(day)
    }
}
