/*
 * Converts Dates to wall-clock fields in the system default zone and back. setDate rebuilds a
 * draft from optional field overrides, clamps the day to the target month's length and then clamps
 * the result to the optional bounds. summary formats the fields as year, month and day, with an
 * optional zero-padded time.
 */
package com.belnorel.app.shared

import java.time.LocalDateTime
import java.time.YearMonth
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.Date

object AppDateTimeSelectionLogic {
    /**
     * A getter, so each call reads the current system zone instead of one fixed when the object
     * loads.
     */
    private val zone: ZoneId get() = ZoneId.systemDefault()

    fun components(date: Date): LocalDateTime =
        LocalDateTime.ofInstant(date.toInstant(), zone)

    fun daysInMonth(year: Int, month: Int): Int = YearMonth.of(year, month).lengthOfMonth()

    fun currentYear(): Int = components(Date()).year

    fun setDate(
        draft: Date,
        maximumDate: Date?,
        year: Int? = null,
        month: Int? = null,
        day: Int? = null,
        hour: Int? = null,
        minute: Int? = null,
        minimumDate: Date? = null,
    ): Date {
        val current = components(draft)
        val targetYear = year ?: current.year
        val targetMonth = month ?: current.monthValue
        val maximumDay = daysInMonth(targetYear, targetMonth)
        val next = ZonedDateTime.of(
            targetYear,
            targetMonth,
            (day ?: current.dayOfMonth).coerceAtMost(maximumDay),
            hour ?: current.hour,
            minute ?: current.minute,
            0,
            0,
            zone,
        ).toInstant().let(Date::from)
        // An out-of-range result returns the bound Date itself, not the rebuilt draft, and
        // in-range results always have seconds set to zero.
        if (maximumDate != null && next.after(maximumDate)) return maximumDate
        if (minimumDate != null && next.before(minimumDate)) return minimumDate
        return next
    }

    fun summary(date: Date, includesTime: Boolean): String {
        val value = components(date)
        val daySummary = "${value.year}年${value.monthValue}月${value.dayOfMonth}日"
        return if (includesTime) {
            "%s %02d:%02d".format(daySummary, value.hour, value.minute)
        } else {
            daySummary
        }
    }
}
