/*
 * Turns a timestamp string into epoch milliseconds by trying, in order, an offset-aware ISO form,
 * Instant's ISO form, two local date-time layouts and a bare date, returning null when none
 * parses. Local forms are placed in the given zone, which defaults to the system zone.
 */
package com.belnorel.app.feature.profile

import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

internal object HomeTimelineDateCoding {
    private val localFormatters = listOf(
        DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"),
        DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"),
    )
    private val fractionSuffix = Regex("\\.\\d{1,9}$")

    fun parse(value: String?, zone: ZoneId = ZoneId.systemDefault()): Long? {
        val raw = value?.trim()
        if (raw.isNullOrEmpty()) return null
        // Each runCatching returns from parse on success, while a thrown parse error just falls
        // through to the next format.
        runCatching { return OffsetDateTime.parse(raw).toInstant().toEpochMilli() }
        runCatching { return Instant.parse(raw).toEpochMilli() }
        // Strip fractional seconds so the local patterns can match.
        val normalized = raw.replace(fractionSuffix, "")
        localFormatters.forEach { formatter ->
            runCatching {
                return LocalDateTime.parse(normalized, formatter).atZone(zone).toInstant().toEpochMilli()
            }
        }
        return runCatching {
            LocalDate.parse(normalized, DateTimeFormatter.ofPattern("yyyy-MM-dd"))
                .atStartOfDay(zone)
                .toInstant()
                .toEpochMilli()
        }.getOrNull()
    }
}
