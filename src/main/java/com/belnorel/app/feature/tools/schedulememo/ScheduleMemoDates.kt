/*
 * Converts schedule dates between yyyy-MM-dd day strings, seconds-precision API timestamps,
 * LocalDateTime and Instant, and formats them for display with the CHINA locale. date() is the
 * shared parser that displayDate and daysUntil build on. Instant conversions in both directions go
 * through SeasonCal.zone.
 */
package com.belnorel.app.feature.tools.schedulememo

import com.belnorel.app.feature.season.SeasonCal
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.time.temporal.ChronoUnit
import java.util.Locale

object ScheduleMemoDates {
    val dayFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.US)
    val apiFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
    private val displayDateFormatter = DateTimeFormatter.ofPattern("M月d日 EEEE", Locale.CHINA)
    private val weekdayFormatter = DateTimeFormatter.ofPattern("EEE", Locale.CHINA)
    private val clockFormatter = DateTimeFormatter.ofPattern("HH:mm", Locale.CHINA)

    fun dayString(date: LocalDateTime): String = dayFormatter.format(date)

    fun dayString(date: LocalDate): String = dayFormatter.format(date)

    /**
     * Returns midnight of the parsed day, or null instead of throwing when the text does not match
     * the day pattern.
     */
    fun parseDay(value: String): LocalDateTime? =
        try {
            LocalDate.parse(value, dayFormatter).atStartOfDay()
        } catch (e: DateTimeParseException) {
            null
        }

    fun apiString(date: LocalDateTime): String = apiFormatter.format(date)

    // Tries the full API timestamp first, then falls back to the leading yyyy-MM-dd part.
    fun date(fromAPIString: String?): LocalDateTime? =
        fromAPIString?.let { ScheduleReminderCalculator.parseDate(it) ?: parseDay(it.take(10)) }

    /**
     * Falls back to the trimmed raw text when it won't parse, and to the fixed placeholder when
     * the value is null, empty or whitespace-only.
     */
    fun displayDate(value: String?): String =
        date(value)?.let(displayDateFormatter::format) ?: value?.scheduleNonEmpty ?: "日期待定"

    /**
     * Compares only the date parts, so the time of day is ignored and a past date gives a negative
     * count; null when the value is null or won't parse.
     */
    fun daysUntil(value: String?, now: LocalDateTime = LocalDateTime.now()): Int? =
        date(value)?.let { ChronoUnit.DAYS.between(now.toLocalDate(), it.toLocalDate()).toInt() }

    /**
     * Only the first 10 characters are parsed; on failure the raw value comes back unchanged, or
     * an empty string for null.
     */
    fun monthDay(value: String?): String =
        value?.take(10)?.let(::parseDay)?.let(monthDayFormatter::format) ?: value.orEmpty()

    /**
     * Empty pieces are dropped before counting, so a value such as "x-03-05" becomes "3.5", with
     * leading zeros lost through toIntOrNull; the first part is never checked, and any other shape
     * is returned unchanged.
     */
    fun shortDate(value: String): String {
        val parts = value.split("-").filter { it.isNotEmpty() }
        val month = parts.getOrNull(1)?.toIntOrNull()
        val day = parts.getOrNull(2)?.toIntOrNull()
        return if (parts.size == 3 && month != null && day != null) "$month.$day" else value
    }

    fun weekday(date: LocalDateTime): String = weekdayFormatter.format(date)

    fun clock(date: LocalDateTime): String = clockFormatter.format(date)

    /**
     * Uses the same zone as toInstant, so converting one way and then back again lands on the same
     * local time.
     */
    fun fromInstant(instant: Instant): LocalDateTime =
        instant.atZone(SeasonCal.zone).toLocalDateTime()

    fun toInstant(date: LocalDateTime): Instant =
        date.atZone(SeasonCal.zone).toInstant()

    val monthDayFormatter = DateTimeFormatter.ofPattern("M月d日", Locale.CHINA)
}
