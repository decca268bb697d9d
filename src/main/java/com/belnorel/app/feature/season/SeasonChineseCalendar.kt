/*
 * Converts an Instant to Chinese-calendar month, day and leap flag through ICU, then renders those
 * as Chinese text. lunarText chains components with the month-name table and lunarDayHan.
 */
package com.belnorel.app.feature.season

import android.icu.util.ChineseCalendar
import android.icu.util.TimeZone
import java.time.Instant

/**
 * 公历 -> 农历。
 * 基于 `android.icu.util.ChineseCalendar`。
 */
object SeasonChineseCalendar {
    data class Components(val month: Int, val day: Int, val isLeapMonth: Boolean)

    private val monthNames = listOf("正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊")

    fun components(date: Instant): Components {
        /**
         * The zone comes from SeasonCal so the conversion uses the same zone as the rest of the
         * season code.
         */
        val tz = TimeZone.getTimeZone(SeasonCal.zone.id)
        val cal = ChineseCalendar(tz)
        cal.timeInMillis = date.toEpochMilli()
        /**
         * ICU MONTH is zero-based, so adding 1 gives 1..12; IS_LEAP_MONTH reads 1 for a leap
         * month.
         */
        return Components(
            month = cal.get(ChineseCalendar.MONTH) + 1,
            day = cal.get(ChineseCalendar.DAY_OF_MONTH),
            isLeapMonth = cal.get(ChineseCalendar.IS_LEAP_MONTH) == 1,
        )
    }

    fun lunarText(date: Instant): String {
        val c = components(date)
        val leap = if (c.isLeapMonth) "闰" else ""
        // A month outside 1..12 falls back to 正 instead of throwing.
        val name = monthNames.getOrElse(Math.abs(c.month) - 1) { "正" }
        return leap + name + "月" + lunarDayHan(c.day)
    }

    fun lunarMonthHan(month: Int): String {
        // Out-of-range months return 正月, e.g. 0 or 13.
        if (month < 1 || month > monthNames.size) return "正月"
        return monthNames[month - 1] + "月"
    }

    /**
     * Examples: 10 gives 初十, 15 gives 十五, 23 gives 廿三; anything outside 1..30 returns 初一.
     */
    fun lunarDayHan(day: Int): String {
        val cn = listOf("一", "二", "三", "四", "五", "六", "七", "八", "九", "十")
        return when {
            day in 1..10 -> "初" + cn[day - 1]
            day in 11..19 -> "十" + cn[day - 11]
            day == 20 -> "二十"
            day in 21..29 -> "廿" + cn[day - 21]
            day == 30 -> "三十"
            else -> "初一"
        }
    }
}
