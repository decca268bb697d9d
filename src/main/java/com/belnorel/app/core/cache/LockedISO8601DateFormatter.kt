/*
 * Parses ISO 8601 timestamps into Instant values and formats Instant values back as UTC text.
 * Parsing is strict and requires an offset written as "Z" or "+HH:MM". The constructor flag
 * decides whether exactly three fractional digits are expected, and it applies to both formatters.
 * Text that fails to parse gives null instead of an exception.
 */
package com.belnorel.app.core.cache

import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeFormatterBuilder
import java.time.format.DateTimeParseException
import java.time.temporal.ChronoField

/** ISO 8601 日期格式化：严格解析（需带时区偏移），输出固定为 UTC。 */
class LockedISO8601DateFormatter(private val withFractionalSeconds: Boolean = false) {
    private val parser: DateTimeFormatter
    private val printer: DateTimeFormatter

    init {
        val builder = DateTimeFormatterBuilder()
            .parseStrict()
            .append(DateTimeFormatter.ISO_LOCAL_DATE)
            .appendLiteral('T')
            .appendValue(ChronoField.HOUR_OF_DAY, 2).appendLiteral(':')
            .appendValue(ChronoField.MINUTE_OF_HOUR, 2).appendLiteral(':')
            .appendValue(ChronoField.SECOND_OF_MINUTE, 2)

        if (withFractionalSeconds) {
            // When the flag is set, the seconds must be followed by a decimal point and exactly
            // three digits.
            builder.appendFraction(ChronoField.NANO_OF_SECOND, 3, 3, true)
        }

        // A non-zero offset such as +05:30 is kept, so toInstant converts the time to the correct
        // UTC moment.
        parser = builder.appendOffset("+HH:MM", "Z").toFormatter()

        val pattern = if (withFractionalSeconds) "yyyy-MM-dd'T'HH:mm:ss.SSSX" else "yyyy-MM-dd'T'HH:mm:ssX"
        // withZone lets the printer format an Instant. X prints "Z" for the UTC offset.
        printer = DateTimeFormatter.ofPattern(pattern).withZone(ZoneOffset.UTC)
    }

    fun date(value: String): Instant? = try {
        OffsetDateTime.parse(value, parser).toInstant()
    } catch (_: DateTimeParseException) {
        null
    }

    fun string(date: Instant): String = printer.format(date)
}
