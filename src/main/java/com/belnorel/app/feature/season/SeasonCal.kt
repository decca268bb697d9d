/*
 * Converts Instants to and from local calendar values in the zone that the zone property resolves
 * on every read. Each helper first maps the Instant into that zone through z, so a change to the
 * @Volatile zoneOverride applies from the next call on and is visible across threads. The same
 * Instant can fall on different local days in two zones.
 */
package com.belnorel.app.feature.season

import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.temporal.ChronoUnit

/**
 * The calendar facade for the season feature. Every read goes through [zone] =
 * `zoneOverride ?: systemDefault()`.
 */
object SeasonCal {
    /** 可锁定的本地时区;为 null 时使用系统区。 */
    @Volatile var zoneOverride: ZoneId? = null
    val zone: ZoneId get() = zoneOverride ?: ZoneId.systemDefault()

    private fun z(date: Instant) = date.atZone(zone)

    /** 该日的 00:00(本地)。 */
    fun startOfDay(date: Instant): Instant = z(date).toLocalDate().atStartOfDay(zone).toInstant()
    fun addDays(date: Instant, n: Int): Instant = z(date).plusDays(n.toLong()).toInstant()
    fun addMonths(date: Instant, n: Int): Instant = z(date).plusMonths(n.toLong()).toInstant()

    /** 日期各部分,均按本地区。 */
    fun year(date: Instant): Int = z(date).year
    fun month(date: Instant): Int = z(date).monthValue          // 1..12
    fun day(date: Instant): Int = z(date).dayOfMonth            // 1..31
    fun hour(date: Instant): Int = z(date).hour
    fun minute(date: Instant): Int = z(date).minute

    /** 星期号:周日=1 … 周六=7。 */
    fun weekday(date: Instant): Int {
        val dow = z(date).dayOfWeek
        // Remaps ISO numbering (Monday=1 … Sunday=7): Sunday becomes 1 and every other day shifts
        // up by one, e.g. Monday 1 → 2 and Saturday 6 → 7.
        return if (dow == DayOfWeek.SUNDAY) 1 else dow.value + 1
    }

    /**
     * Counts only complete local days and truncates the rest, so 23:00 to 01:00 on the next day
     * gives 0; the result is negative when to is earlier than from.
     */
    fun dayDiff(from: Instant, to: Instant): Int = ChronoUnit.DAYS.between(z(from), z(to)).toInt()
    fun isSameDay(a: Instant, b: Instant): Boolean = z(a).toLocalDate() == z(b).toLocalDate()
    fun isSameMonth(a: Instant, b: Instant): Boolean {
        val (az, bz) = z(a) to z(b)
        return az.year == bz.year && az.monthValue == bz.monthValue
    }

    fun isToday(date: Instant, now: Instant = Instant.now()): Boolean = isSameDay(date, now)

    /** 由年月日出日期(本地区,hour/minute/second 默认 0)。 */
    fun date(year: Int, month: Int, day: Int, hour: Int = 0, minute: Int = 0, second: Int = 0): Instant =
        LocalDateTime.of(LocalDate.of(year, month, 1), LocalTime.of(hour, minute, second))
            .plusDays((day - 1).toLong())   // 超出当月天数时顺延至次月
            .atZone(zone).toInstant()

    fun startOfMonth(date: Instant): Instant = z(date).let { LocalDate.of(it.year, it.monthValue, 1) }.atStartOfDay(zone).toInstant()

    /** 日内小时小数,如 10.5。 */
    fun hourFraction(date: Instant): Double = hour(date) + minute(date) / 60.0
}
