/*
 * Centralizes calendar math. Each date helper resolves its Instant in the replaceable zone, and
 * now() reads the replaceable clock, so both can be shifted together. Results are zone-local
 * fields, day-start instants or fixed-width day strings.
 */
package com.belnorel.app.feature.today.support

import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit

/**
 * 公历时间口径：日历/时区计算的统一入口，时区与时钟均可替换。
 */
object TodayCal {
    /** 当前时区，默认取系统 */
    @Volatile var zone: ZoneId = ZoneId.systemDefault()
    /**
     * Invoked on every now() call; replacing the lambda changes what now() returns.
     */
    @Volatile var clock: () -> Instant = { Instant.now() }

    fun now(): Instant = clock()
    fun zoned(date: Instant): ZonedDateTime = date.atZone(zone)
    fun localDate(date: Instant): LocalDate = date.atZone(zone).toLocalDate()

    fun year(date: Instant): Int = zoned(date).year
    fun month(date: Instant): Int = zoned(date).monthValue
    fun day(date: Instant): Int = zoned(date).dayOfMonth
    fun hour(date: Instant): Int = zoned(date).hour

    fun startOfDay(date: Instant): Instant = localDate(date).atStartOfDay(zone).toInstant()

    /**
     * Counts local-date boundaries, not 24-hour spans: 23:30 to 00:10 the next day gives 1;
     * negative when to is earlier.
     */
    fun daysBetween(from: Instant, to: Instant): Int =
        ChronoUnit.DAYS.between(zoned(from).toLocalDate(), zoned(to).toLocalDate()).toInt()

    /** 一年中的第几天（1..366） */
    fun dayOfYear(date: Instant): Int = zoned(date).dayOfYear

    /** 基督纪元日序（0001-01-01 为第 1 天） */
    fun dayOfEra(date: Instant): Int = (localDate(date).toEpochDay() - LocalDate.of(1, 1, 1).toEpochDay() + 1).toInt()

    /** 按天分组键（YYYYMMDD） */
    fun dayKey(date: Instant): String = with(localDate(date)) { String.format(java.util.Locale.ROOT, "%04d%02d%02d", year, monthValue, dayOfMonth) }

    fun isoDay(date: Instant): String = with(localDate(date)) { String.format(java.util.Locale.ROOT, "%04d-%02d-%02d", year, monthValue, dayOfMonth) }

    /**
     * 自 todayStart 所在日（含当天）起的下一个「月日」，最多前瞻 8 年；找不到返 null。
     * 日数超出当月天数时取下月首日。
     */
    fun nextOccurrence(todayStart: Instant, month: Int, day: Int): Instant? {
        val today = localDate(todayStart)
        for (y in today.year..today.year + 8) {
            // A month outside 1..12 makes LocalDate.of throw, and a day below 1 makes
            // withDayOfMonth throw.
            val base = LocalDate.of(y, month, 1)
            val cand = if (day > base.lengthOfMonth()) base.plusMonths(1) else base.withDayOfMonth(day)
            // The first year with a candidate on or after today wins. For example, on 20 December,
            // month 2 day 30 gives 1 March of the next year.
            if (!cand.isBefore(today)) return cand.atStartOfDay(zone).toInstant()
        }
        return null
    }

    /**
     * Keeps the local date and zeroes seconds and nanos; an hour or minute out of range throws.
     */
    fun withTime(date: Instant, hour: Int, minute: Int = 0): Instant =
        zoned(date).withHour(hour).withMinute(minute).withSecond(0).withNano(0).toInstant()

    /**
     * Adds local calendar days, so across a DST change the elapsed time can differ from 24 hours
     * per day.
     */
    fun plusDays(date: Instant, days: Long): Instant = zoned(date).plusDays(days).toInstant()
    fun weekday(date: Instant): DayOfWeek = zoned(date).dayOfWeek
}
