/*
 * Converts between Instants and the day and date-time strings used on the wire, reading wall-clock
 * fields in SeasonCal.zone.
 */
package com.belnorel.app.feature.season

import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

object SeasonDateCoding {
    private val dayFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd")
    private val wireDateTimeFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")

    fun dayString(date: Instant): String =
        date.atZone(SeasonCal.zone).toLocalDate().format(dayFormat)

    /**
     * Malformed text yields null instead of throwing, and a parsed day becomes the start of that
     * day in SeasonCal.zone.
     */
    fun parseDay(value: String): Instant? = try {
        LocalDate.parse(value, dayFormat).atStartOfDay(SeasonCal.zone).toInstant()
    } catch (e: Exception) {
        null
    }

    /**
     * Null or empty input returns null before parsing, and the wire form has no offset, so the
     * zone fixes the instant.
     */
    fun parseDateTime(value: String?): Instant? = if (value.isNullOrEmpty()) {
        null
    } else {
        try {
            LocalDateTime.parse(value, wireDateTimeFormat).atZone(SeasonCal.zone).toInstant()
        } catch (e: Exception) {
            null
        }
    }
}
