/*
 * Formats an instant's zone-local month and day, taken from TodayCal, in Chinese numerals.
 */
package com.belnorel.app.feature.today.support

import java.time.Instant

object TodayDateText {
    private val digits = listOf("〇", "一", "二", "三", "四", "五", "六", "七", "八", "九")
    private fun han(value: Int): String {
        if (value in 0..9) return digits[value]
        if (value == 10) return "十"
        if (value in 11..19) return "十${digits[value - 10]}"
        if (value == 20) return "二十"
        if (value in 21..29) return "二十${digits[value - 20]}"
        if (value == 30) return "三十"
        if (value == 31) return "三十一"
        // Only 0 to 31 map to numerals; any other value falls back to Arabic digits, which month
        // and day never reach.
        return value.toString()
    }

    fun dateText(date: Instant): String = "${han(TodayCal.month(date))}月${han(TodayCal.day(date))}日"
}
