/*
 * Estimates daylight length at a fixed latitude and renders it as Chinese text. dayOfYear maps
 * dates to common-year day numbers, hours applies the sunrise hour-angle formula, and
 * trendSentence compares two days.
 */
package com.belnorel.app.feature.tools.seasonlifestyle

import com.belnorel.app.feature.season.SeasonCal
import java.time.Instant
import java.time.LocalDate

/** 日照时长粗算，不作精确天文计算。 */
object SeasonDaylight {
    /** 日序（1…365，按平年计；2/29 记作 2/28）。 */
    fun dayOfYear(date: Instant): Int {
        val mo = SeasonCal.month(date); val d = SeasonCal.day(date)
        // Folding Feb 29 into Feb 28 keeps leap years within 1…365.
        if (mo == 2 && d == 29) return dayOfYear(2, 28)
        return dayOfYear(mo, d)
    }

    /** 该公历月日在平年（2027）的日序；出错时返回 1。 */
    fun dayOfYear(month: Int, day: Int): Int = try {
        // Extra days roll into later months: month 1, day 32 gives 32. An invalid month throws and
        // yields 1.
        LocalDate.of(2027, month, 1).plusDays((day - 1).toLong()).dayOfYear
    } catch (_: Throwable) { 1 }

    /** 纬度 latitude 处某日日照时长（小时）。dayOfYear 1…365（平年序）。 */
    fun hours(dayOfYear: Int): Double {
        val phi = latitude * Math.PI / 180
        val decl = 23.44 * Math.sin(2 * Math.PI * (dayOfYear + 284) / 365) * Math.PI / 180
        // The clamp keeps acos defined: -1 gives 24 hours and 1 gives 0.
        val cosH0 = (-Math.tan(phi) * Math.tan(decl)).coerceIn(-1.0, 1.0)
        // The hour angle in degrees over 15 degrees per hour, doubled for sunrise to sunset.
        return Math.acos(cosH0) * (2 * (180 / Math.PI) / 15)
    }

    const val latitude = 35.0

    /** 变化线趋势句：和 15 天前比日照变了多少。 */
    fun trendSentence(dayOfYear: Int): String {
        val spanDays = 15
        // Wraps across the year start: day 10 gives 360.
        val past = ((dayOfYear + 365 - spanDays - 1) % 365) + 1
        // 取最近整数，.5 远离 0（-1.5→-2、1.5→2）。
        fun roundAway(x: Double): Int =
            if (x < 0) -Math.floor(-x + 0.5).toInt() else Math.floor(x + 0.5).toInt()
        val diffMin = roundAway((hours(dayOfYear) - hours(past)) * 60)
        return when {
            Math.abs(diffMin) < 8 -> "和半个月前几乎一样长，正处在转折点上。"
            diffMin > 0 -> "比半个月前多了约 $diffMin 分钟，白天在变长。"
            else -> "比半个月前少了约 ${-diffMin} 分钟，白天在变短。"
        }
    }

    fun label(hours: Double): String {
        // 取最近整数、.5 远离 0，与 trendSentence.roundAway 同一规则。
        val m = run { val x = hours * 60; if (x < 0) -Math.floor(-x + 0.5).toInt() else Math.floor(x + 0.5).toInt() }
        // 拆小时用整除。
        return "${m / 60} 小时 ${m % 60} 分"
    }
}
