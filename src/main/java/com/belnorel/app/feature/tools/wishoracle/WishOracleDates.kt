/*
 * Formats an instant's local date in the system zone as month-day and weekday labels.
 */
package com.belnorel.app.feature.tools.wishoracle

import java.time.Instant
import java.time.ZoneId

internal object WishOracleDates {
    fun monthDay(now: Instant): String {
        val date = now.atZone(ZoneId.systemDefault()).toLocalDate()
        return "${date.monthValue}月${date.dayOfMonth}日"
    }

    fun weekday(now: Instant): String {
        val names = listOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")
        // `DayOfWeek.value` runs from 1 for Monday to 7 for Sunday; modulo 7 maps Sunday to 0,
        // which fits a list that starts with Sunday.
        val index = now.atZone(ZoneId.systemDefault()).dayOfWeek.value % names.size
        return names.getOrElse(index) { "" }
    }
}
