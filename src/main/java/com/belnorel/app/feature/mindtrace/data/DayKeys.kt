/*
 * Converts between zero-padded yyyy-MM-dd day keys and calendar dates, using MindTraceClock's zone
 * for instants.
 */
package com.belnorel.app.feature.mindtrace.data

import java.time.Instant
import java.time.LocalDate

/** 逐日 key 与真实日历日的互转。 */
object DayKeys {

    fun dayKey(instant: Instant = MindTraceClock.now()): String =
        dayKey(MindTraceClock.startOfDay(instant))

    /**
     * Locale.ROOT keeps the digits ASCII.
     */
    fun dayKey(date: LocalDate): String =
        "%04d-%02d-%02d".format(java.util.Locale.ROOT, date.year, date.monthValue, date.dayOfMonth)

    fun date(fromDayKey: String): Instant? =
        localDate(fromDayKey)?.atStartOfDay(MindTraceClock.zone)?.toInstant()

    /**
     * Any string that is not exactly ten characters long, or that fails ISO date parsing, yields
     * null instead of throwing.
     */
    fun localDate(fromDayKey: String): LocalDate? =
        if (fromDayKey.length != 10) null
        else try {
            LocalDate.parse(fromDayKey)
        } catch (e: Exception) {
            null
        }
}
