/*
 * Formats birth date-times and converts them to true solar time for a province and city.
 */
package com.belnorel.app.feature.profile.createprofile

import com.belnorel.app.feature.tools.ToolLocationData
import java.time.LocalDateTime
import java.time.ZoneId

object ProfileSolarTimeCalculator {

    val defaultBirthDate: LocalDateTime = LocalDateTime.of(1990, 5, 10, 12, 0)

    /**
     * Zero-padded and includes seconds, e.g. defaultBirthDate gives 1990-05-10 12:00:00.
     */
    fun formatAPITime(date: LocalDateTime): String =
        "%04d-%02d-%02d %02d:%02d:%02d".format(date.year, date.monthValue, date.dayOfMonth, date.hour, date.minute, date.second)

    /**
     * Month and day are not padded, e.g. 1990年5月10日 12:00.
     */
    fun formatDisplayDate(date: LocalDateTime): String =
        "${date.year}年${date.monthValue}月${date.dayOfMonth}日 ${formatDisplayTime(date)}"

    fun formatDisplayTime(date: LocalDateTime): String =
        "%02d:%02d".format(date.hour, date.minute)

    /**
     * Places the local time in the device's default zone, lets ToolLocationData shift the instant,
     * then reads the result back in that same zone.
     */
    fun trueSolarDate(date: LocalDateTime, province: String, city: String): LocalDateTime {
        val zone = ZoneId.systemDefault()
        val instant = date.atZone(zone).toInstant()
        val solarInstant = ToolLocationData.trueSolarDate(instant, province, city)
        return LocalDateTime.ofInstant(solarInstant, zone)
    }

    fun trueSolarTimeString(date: LocalDateTime, province: String, city: String): String =
        formatAPITime(trueSolarDate(date, province, city))
}
