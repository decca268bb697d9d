/*
 * Turns birth-time and birth-date answers into display and computed values. A time answer may be
 * an exact clock time, one of the twelve two-hour periods in shichenInfo, one of the four six-hour
 * blocks, none, or unknown. Each is mapped to a fraction of the day, a nominal clock time with a
 * precision tag, and the block to highlight. Month and day lists stop at the current date, and
 * term maps a calendar date to one of 24 named seasonal entries.
 */
package com.belnorel.app.feature.biography

import java.time.YearMonth

object BiographyIntakeLogic {
    class ShichenInfo(val name: String, val range: String, val line: String)
    class NominalTime(val hour: Int, val minute: Int, val precision: String)
    /**
     * shichen holds indices into shichenInfo.
     */
    class Block(val name: String, val range: String, val icon: String, val line: String, val shichen: List<Int>)

    val shichenInfo = listOf(
        ShichenInfo("子", "23—1 点", "夜最深的时候"),
        ShichenInfo("丑", "1—3 点", "鸡叫的时候，天还黑着"),
        ShichenInfo("寅", "3—5 点", "天边刚有一线亮"),
        ShichenInfo("卯", "5—7 点", "太阳刚出来"),
        ShichenInfo("辰", "7—9 点", "吃早饭的时候"),
        ShichenInfo("巳", "9—11 点", "太阳升高了，快到中午"),
        ShichenInfo("午", "11—13 点", "太阳在头顶"),
        ShichenInfo("未", "13—15 点", "午后，太阳偏西了一点"),
        ShichenInfo("申", "15—17 点", "下午晚些，快到傍晚"),
        ShichenInfo("酉", "17—19 点", "太阳落下去的时候"),
        ShichenInfo("戌", "19—21 点", "天黑透了，吃过晚饭"),
        ShichenInfo("亥", "21—23 点", "夜深了，人们都睡下"),
    )

    /**
     * Each block covers three consecutive periods from shichenInfo, in order.
     */
    val blocks = listOf(
        Block("夜里到天亮前", "23 点—5 点", "moon.stars.fill", "天还黑着", listOf(0, 1, 2)),
        Block("清晨到上午", "5 点—11 点", "sunrise.fill", "天亮了，太阳慢慢升起来", listOf(3, 4, 5)),
        Block("中午到下午", "11 点—17 点", "sun.max.fill", "太阳高高的，又慢慢偏西", listOf(6, 7, 8)),
        Block("傍晚到夜里", "17 点—23 点", "sunset.fill", "天色暗下来，灯亮了", listOf(9, 10, 11)),
    )
    /**
     * Midpoint hour of each block, indexed like blocks; for example, block 1 spans 5 to 11, so its
     * midpoint is 8.
     */
    val blockMidHours = listOf(2, 8, 14, 20)

    /** scene phase 0(夜) .. 1(午夜) */
    fun scenePhase(hour: IntakeHour): Double = when (hour) {
        /**
         * None and Unknown get fixed fractions. An Exact time of 6:30 gives 6.5 / 24 ≈ 0.27. For a
         * Shichen, index * 2 is that period's midpoint hour: index 3 covers 5 to 7, which gives 6.
         */
        IntakeHour.None -> 0.32
        is IntakeHour.Exact -> ((hour.hour + hour.minute / 60.0)) / 24.0
        is IntakeHour.Shichen -> ((hour.index * 2).toDouble()) / 24.0
        is IntakeHour.Block -> ((blockMidHours[hour.index]).toDouble()) / 24.0
        IntakeHour.Unknown -> 0.19
    }

    /**
     * Periods and blocks become their midpoint hour; for example, Shichen index 11 (21 to 23)
     * gives 22:00.
     */
    fun nominalTime(hour: IntakeHour): NominalTime = when (hour) {
        is IntakeHour.Exact -> NominalTime(hour.hour, hour.minute, "exact")
        is IntakeHour.Shichen -> NominalTime((hour.index * 2) % 24, 0, "shichen")
        is IntakeHour.Block -> NominalTime(blockMidHours[hour.index], 0, "block")
        // Both fall back to noon, tagged "unknown".
        IntakeHour.None, IntakeHour.Unknown -> NominalTime(12, 0, "unknown")
    }

    fun activeBlock(hour: IntakeHour): Int? = when (hour) {
        is IntakeHour.Block -> hour.index
        is IntakeHour.Shichen -> when {
            // Groups periods three to a block, matching Block.shichen; for example, index 4 gives
            // block 1.
            hour.index < 3 -> 0
            hour.index < 6 -> 1
            hour.index < 9 -> 2
            else -> 3
        }
        else -> null
    }

    fun isHourExactish(hour: IntakeHour) = hour is IntakeHour.Exact || hour is IntakeHour.Shichen

    /**
     * In the current year the list stops at the current month; for example, if that month is 3,
     * the result is [1, 2, 3].
     */
    fun months(year: Int, currentYear: Int, currentMonth: Int): List<Int> =
        (1..if (year == currentYear) currentMonth else 12).toList()

    fun days(year: Int, month: Int, currentYear: Int, currentMonth: Int, currentDay: Int): List<Int> {
        val dim = YearMonth.of(year, month).lengthOfMonth()
        // In the current month, days after today are dropped; for example, February 2024 has 29
        // days, so if today is the 10th the list runs 1..10.
        val maxDay = if (year == currentYear && month == currentMonth) minOf(dim, currentDay) else dim
        // The list always keeps at least day 1, even if currentDay is below 1.
        return (1..maxOf(maxDay, 1)).toList()
    }

    private class Term(val m: Int, val d: Int, val name: String, val line: String)

    /**
     * Sorted by start date; term depends on this order.
     */
    private val terms = listOf(
        Term(1, 6, "小寒", "冻得硬邦邦，河面结了冰"),
        Term(1, 20, "大寒", "一年里最冷的几天"),
        Term(2, 4, "立春", "冻土松了，风软了一点"),
        Term(2, 19, "雨水", "雪化成了水，地皮湿了"),
        Term(3, 6, "惊蛰", "虫子醒了，草芽顶出来"),
        Term(3, 21, "春分", "昼夜一样长，草绿了一层"),
        Term(4, 5, "清明", "雨细细的，满地是新绿"),
        Term(4, 20, "谷雨", "雨水养着庄稼，花开得正盛"),
        Term(5, 6, "立夏", "叶子长满了，日头渐渐热起来"),
        Term(5, 21, "小满", "麦子灌浆，草长得齐腰"),
        Term(6, 6, "芒种", "麦子黄了，人忙起来"),
        Term(6, 21, "夏至", "一年里白天最长"),
        Term(7, 7, "小暑", "热气蒸上来，蝉叫个不停"),
        Term(7, 23, "大暑", "最热的时候，草也晒得低了头"),
        Term(8, 8, "立秋", "早晚有了一点凉意"),
        Term(8, 23, "处暑", "暑气退了，天高了"),
        Term(9, 8, "白露", "清早草上有了露水"),
        Term(9, 23, "秋分", "昼夜又一样长，叶子开始黄"),
        Term(10, 8, "寒露", "露水冰凉，草色发黄"),
        Term(10, 24, "霜降", "第一层霜落在草上"),
        Term(11, 8, "立冬", "草枯了，地收起了颜色"),
        Term(11, 22, "小雪", "偶尔飘一点雪"),
        Term(12, 7, "大雪", "雪盖住了地"),
        Term(12, 22, "冬至", "一年里夜最长"),
    )

    /** 取公历日对应的节气 */
    fun term(month: Int, day: Int): Pair<String, String> {
        /**
         * Encodes the date so that numeric order matches calendar order; for example, March 21
         * becomes 321.
         */
        val cur = month * 100 + day
        /**
         * Keeps the last entry starting on or before the date; for example, 310 lands on the 306
         * entry. Dates before January 6 fall back to the December 22 entry.
         */
        return terms.fold(terms.last()) { acc, t -> if (t.m * 100 + t.d <= cur) t else acc }.let {
            it.name to it.line
        }
    }
}
