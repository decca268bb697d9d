/*
 * Formats numbers, day counts and lunar dates as Chinese display text for the season tab.
 */
package com.belnorel.app.feature.season

import java.time.Instant

/** 汉字数字与日期摘要文本 */
object SeasonTabText {
    private val digits =
        listOf("零", "一", "二", "三", "四", "五", "六", "七", "八", "九")

    /**
     * Values 0 to 99 become Chinese numerals, e.g. 42 splits into tens 4 and ones 2, giving 四十二,
     * while 30 drops the zero to give 三十; any other value falls back to decimal digits.
     */
    fun han(n: Int): String =
        when {
            n in 0..9 -> digits[n.coerceAtLeast(0)]
            n == 10 -> "十"
            n in 11..19 -> "十${digits[n - 10]}"
            n in 20..99 -> {
                val tens = n / 10
                val ones = n % 10
                "${digits[tens]}十${if (ones == 0) "" else digits[ones]}"
            }
            else -> "$n"
        }

    fun until(days: Int): String =
        when {
            days < 0 -> ""
            days == 0 -> "今天"
            days == 1 -> "明天"
            days == 2 -> "后天"
            else -> "${days}天后"
        }

    /**
     * Keeps only the day part after 月, but on 初一 returns the month part up to 月 instead; text
     * without 月 is returned whole.
     */
    fun lunarShort(date: Instant): String {
        val full = SeasonChineseCalendar.lunarText(date)
        val monthIdx = full.indexOf('月')
        if (monthIdx < 0) return full
        val suffix = full.substring(monthIdx + 1)
        return if (suffix == "初一") full.substring(0, monthIdx + 1) else suffix
    }

    /**
     * Both instants are cut to the start of their day first, so the time of day does not change
     * the count.
     */
    fun dayDiff(from: Instant, to: Instant) =
        SeasonCal.dayDiff(SeasonCal.startOfDay(from), SeasonCal.startOfDay(to))
}
