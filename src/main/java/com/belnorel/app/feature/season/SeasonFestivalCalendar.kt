/*
 * Finds a named festival with a short line for a date. It checks the Chinese lunar date first and
 * falls back to fixed Gregorian days only when no lunar festival matches.
 */
package com.belnorel.app.feature.season

import java.time.Instant

object SeasonFestivalCalendar {
    data class Festival(val name: String, val line: String)

    // Keys are month * 100 + day.
    private val lunar = mapOf(
        101 to Festival("春节", "团圆的日子，提前几天把家里扫一遍。"),
        115 to Festival("元宵", "吃汤圆、看灯，团圆的最后一晚。"),
        202 to Festival("龙抬头", "老习惯这天理发，沾个好意头。"),
        505 to Festival("端午", "挂艾草、吃粽子，门口插一束艾。"),
        707 to Festival("七夕", "给在意的人留个小心意，不必贵。"),
        715 to Festival("中元", "老讲究是祭祖、放河灯；心里念着就好。"),
        815 to Festival("中秋", "月圆，一家人坐下来吃块月饼。"),
        909 to Festival("重阳", "登高、赏菊，给长辈打个电话。"),
        1208 to Festival("腊八", "喝一碗腊八粥，年就近了。"),
        1223 to Festival("小年", "扫尘、祭灶，年前的收尾开始了。")
    )

    private val solar = mapOf(
        101 to Festival("元旦", "新年第一天，给今年写下第一件事。"),
        1001 to Festival("国庆", "长假头一天，出行早做打算。")
    )

    fun festival(date: Instant): Festival? {
        val chineseDate = SeasonChineseCalendar.components(date)
        /**
         * Days in a leap month skip both the lunar table and the Eve check, so a leap fifth
         * month's fifth day never yields the lunar 505 entry.
         */
        if (!chineseDate.isLeapMonth) {
            lunar[chineseDate.month * 100 + chineseDate.day]?.let { return it }
            // The last day of the twelfth lunar month is New Year's Eve.
            if (chineseDate.month == 12) {
                // Eve is found by stepping one day ahead and testing for lunar 1/1, which works
                // whether the twelfth month has 29 or 30 days.
                val next = SeasonChineseCalendar.components(SeasonCal.addDays(date, 1))
                if (next.month == 1 && next.day == 1) {
                    return Festival("除夕", "守岁。年夜饭、红包和一通电话，都别缺。")
                }
            }
        }
        /**
         * Reached only when no lunar festival matched; for example, October 1 gives key 10 * 100 +
         * 1 = 1001.
         */
        return solar[SeasonCal.month(date) * 100 + SeasonCal.day(date)]
    }
}
