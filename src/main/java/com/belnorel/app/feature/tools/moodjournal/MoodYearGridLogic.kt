/*
 * Builds one month row of the year grid, always 31 day states, using zero-padded keys in the same
 * form the levels map uses.
 */
package com.belnorel.app.feature.tools.moodjournal

import java.time.LocalDate

/**
 * MoodYearGrid 的纯逻辑：按年月生成每行 31 个天格的状态。
 */
object MoodYearGridLogic {
    /** 该日期是否存在（如 2 月 30 日为 false）。 */
    fun isValid(year: Int, month: Int, day: Int): Boolean = runCatching {
        LocalDate.of(year, month, day)
    }.isSuccess

    fun key(year: Int, month: Int, day: Int): String = "%04d-%02d-%02d".format(java.util.Locale.ROOT, year, month, day)

    /** 一格天格要画的状态（不画的都由 Canvas 内 valid==false 跳过）。 */
    class Pixel(val valid: Boolean, val level: Int?, val isFuture: Boolean, val isToday: Boolean)

    fun rowDays(year: Int, month: Int, levels: Map<String, Int>, todayKey: String): List<Pixel> =
        (1..31).map { d ->
            val key = key(year, month, d)
            // Future and today come from string comparison, which follows date order because every
            // part of the key is zero-padded.
            Pixel(isValid(year, month, d), levels[key], key > todayKey, key == todayKey)
        }
}
