/*
 * Lays out the calendar grid as week columns, from the Monday of the week five months back to the
 * Sunday of the week one month ahead. Every function here derives from firstMonday and weekCount,
 * so callers should pass one today to all of them.
 */
package com.belnorel.app.feature.mindtrace.calendar

import java.time.LocalDate
import java.time.temporal.ChronoUnit
import kotlin.math.max

object MindTraceCalendarMath {
    /**
     * dayOfWeek.value runs from 1 for Monday to 7 for Sunday, so a Sunday steps back six days.
     */
    fun mondayOf(date: LocalDate): LocalDate =
        date.minusDays((date.dayOfWeek.value - 1).toLong())

    // 区间=前 5 月所在周的周一 到 下个月所在周的周日。
    const val monthsBefore = 5L   // 当月 + 前 5 月
    const val monthsAfter = 1L    // 末周卷到"当月下个月"完整填满: today + monthsAfter 月 → 其所在周 → 周日

    fun firstMonday(today: LocalDate = LocalDate.now()): LocalDate =
        mondayOf(today.minusMonths(monthsBefore))

    fun weekCount(today: LocalDate = LocalDate.now()): Int {
        val anchor = mondayOf(today.plusMonths(monthsAfter)).plusDays(6)
        val total = ChronoUnit.DAYS.between(firstMonday(today), anchor).toInt() + 1
        // Monday through Sunday inclusive is always a multiple of 7, so 189 days gives 27 columns;
        // max keeps at least one column.
        return max(total / 7, 1)
    }

    fun dayKeys(today: LocalDate = LocalDate.now()): List<String> {
        val monday = firstMonday(today)
        return List(weekCount(today) * 7) { monday.plusDays(it.toLong()).toString() }
    }

    /**
     * Row 0 is Monday, and index col * 7 + row matches the order of dayKeys.
     */
    fun key(col: Int, row: Int, today: LocalDate = LocalDate.now()): String =
        firstMonday(today).plusDays((col * 7 + row).toLong()).toString()

    // 顶部月标签:在每月首次出现的周列插一个,与上一个标签间距不足 3 列则跳过。
    fun monthLabels(today: LocalDate = LocalDate.now()): List<Pair<Int, String>> {
        val list = mutableListOf<Pair<Int, String>>()
        val monday = firstMonday(today)
        var lastMonth = -1
        var lastCol = -10 // 保证首个 label 可上屏
        for (col in 0 until weekCount(today)) {
            val d = monday.plusDays(col * 7L)
            val m = d.monthValue
            if (m != lastMonth) {
                // col 间距 >=3 才排
                if (col - lastCol >= 3) {
                    list += col to "${m}月"
                    lastCol = col
                }
                // Updated even when a label is skipped, so a crowded month gets no label in its
                // later columns.
                lastMonth = m
            }
        }
        return list
    }
}
