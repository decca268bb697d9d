package com.belnorel.app.feature.tools.naming

import com.belnorel.app.feature.tools.ToolLocationData
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * DateTimeFormatter is immutable, so one shared instance can serve every call. The displayed time
 * depends on the zone passed in, which is the device zone by default.
 */
object NamingSolarTime {

    // 24-hour HH:mm
    private val timeFormatter = DateTimeFormatter.ofPattern("HH:mm")

    /** True solar time for the given province and city. */
    fun trueSolarDate(date: Instant, province: String, city: String): Instant =
        ToolLocationData.trueSolarDate(date, province, city)

    /** HH:mm, 24-hour, in `zone` (the device zone by default). */
    fun formatDisplayTime(date: Instant, zone: ZoneId = ZoneId.systemDefault()): String =
        timeFormatter.format(date.atZone(zone))
}
