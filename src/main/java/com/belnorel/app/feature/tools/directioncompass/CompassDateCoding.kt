package com.belnorel.app.feature.tools.directioncompass

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Compass-local date helper: formats an instant as a `yyyy-MM-dd` day in the
 * Asia/Shanghai time zone, independent of the system zone.
 */
object CompassDateCoding {
    /**
     * DateTimeFormatter is immutable and thread-safe, so one instance is shared. Locale.US keeps
     * the digits ASCII.
     */
    private val dayFormatter =
        DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.US)
            .withZone(ZoneId.of("Asia/Shanghai"))

    fun dayString(date: Instant): String = dayFormatter.format(date)
}
