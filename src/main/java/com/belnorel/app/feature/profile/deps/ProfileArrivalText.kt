/*
 * Formats profile dates with the Today date formatter, converting each date through its start of
 * day in the device time zone.
 */
package com.belnorel.app.feature.profile.deps

import com.belnorel.app.core.memory.TodayFirstVisitMemory
import com.belnorel.app.feature.today.support.TodayDateText
import java.time.LocalDate
import java.time.ZoneId

object ProfileArrivalText {
    fun dateText(date: LocalDate): String =
        TodayDateText.dateText(date.atStartOfDay(ZoneId.systemDefault()).toInstant())

    /**
     * Returns null while TodayFirstVisitMemory has no arrival date.
     */
    fun arrivalText(): String? =
        TodayFirstVisitMemory.arrivalDate?.let { TodayDateText.dateText(it) }
}
