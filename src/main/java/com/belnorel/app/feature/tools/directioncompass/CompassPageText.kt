/*
 * Turns numbers, instants and clause text into display strings for the compass page. All functions
 * are stateless, and the date helpers take the instant and zone as defaulted parameters.
 * clauseLayout splits text into clauses, searches break patterns for each font size and returns
 * the first size that fits.
 */
package com.belnorel.app.feature.tools.directioncompass

import java.math.BigDecimal
import java.math.RoundingMode
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime

// 纯文字/布局工具：日期格式、末尾防断行、分句换行与字号选择
internal object CompassPageText {

    /** 固定小数位文本（Java BigDecimal 四舍六入五成双，不依赖 Locale）。 */
    fun fixed(value: Double, digits: Int): String {
        if (!value.isFinite()) {if (value.isNaN()) return "nan"; return if (value > 0) "inf" else "-inf"}
        // BigDecimal(value) takes the exact binary value, so 2.5 at 0 digits gives "2" and 3.5
        // gives "4".
        val r = BigDecimal(value).setScale(digits, RoundingMode.HALF_EVEN).toPlainString()
        // Rounding can erase the sign because BigDecimal has no negative zero, so -0.3 at 0 digits
        // becomes "0" and the minus is restored to give "-0".
        return if (value < 0 && !r.startsWith("-")) "-$r" else r
    }

    fun todayText(date: Instant = Instant.now(), zone: ZoneId = ZoneId.systemDefault()): String {
        val zoned = ZonedDateTime.ofInstant(date, zone)
        val names = listOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")
        // dayOfWeek.value runs from 1 (Monday) to 7 (Sunday), and modulo 7 maps Sunday to 0, the
        // list's first entry.
        val weekday = names[zoned.dayOfWeek.value % 7]
        return "${zoned.monthValue}月${zoned.dayOfMonth}日 · $weekday"
    }

    /** 今天 / 昨天 / M月D日（按给定时区）。 */
    fun dayWord(date: Instant, now: Instant = Instant.now(), zone: ZoneId = ZoneId.systemDefault()): String {
        val zoned = ZonedDateTime.ofInstant(date, zone)
        val today = ZonedDateTime.ofInstant(now, zone).toLocalDate()
        // Compares local dates in the given zone, and dates after today fall through to month and
        // day.
        if (zoned.toLocalDate() == today) return "今天"
        if (zoned.toLocalDate() == today.minusDays(1)) return "昨天"
        return "${zoned.monthValue}月${zoned.dayOfMonth}日"
    }

    fun clockText(date: Instant, zone: ZoneId = ZoneId.systemDefault()): String {
        val zoned = ZonedDateTime.ofInstant(date, zone)
        return String.format("%02d:%02d", zoned.hour, zoned.minute)
    }

    fun accuracyText(accuracy: Double?): String {
        if (accuracy == null || !accuracy.isFinite() || accuracy <= 0) return "精度待定"
        return "±${fixed(accuracy, 0)}°"
    }

    /**
     * 文本超过 keep + 2 个码点时，用 U+2060（词连接符）连起末尾 keep 个码点，
     * 使末尾这几个字不会被拆到两行。
     */
    fun keepTail(text: String, keep: Int = 4): String {
        val cps = text.codePoints().toArray().map { String(Character.toChars(it)) }
        // With keep 4, a six-code-point string is returned unchanged, while "abcdefg" becomes
        // "abc" plus d, e, f and g joined by word joiners.
        if (cps.size <= keep + 2) return text
        return cps.dropLast(keep).joinToString("") +
            cps.takeLast(keep).joinToString("\u2060")
    }

    /**
     * 在顿号、逗号、分号后分句（1..10 段），按 sizes 顺序逐个字号穷举断行方式：
     * 行数不超过 maxLines、每行码点数不超过该字号下的容量；优先行数少，再取各行长度平方和最小。
     * 找到即返回该字号与各行文本；都不可行或分句数越界时返回 null。
     */
    fun clauseLayout(
        text: String, width: Float,
        sizes: List<Float>, maxLines: Int,
    ): CompassClauseLayout? {
        // 按码点切分，避免拆开代理对。
        val units = mutableListOf<String>(); val cur = StringBuilder()
        text.codePoints().forEach { cps ->
            cur.appendCodePoint(cps)
            if (cps == 0x3001 || cps == 0xFF0C || cps == 0xFF1B) { units.add(cur.toString()); cur.clear() }
        }
        if (cur.isNotEmpty()) units.add(cur.toString())
        val n = units.size
        // Empty text gives no clauses, and the cap of 10 limits the search to 512 masks.
        if (n <= 0 || n > 10) return null
        val unitLen: List<Int> = units.map { it.codePointCount(0, it.length) }
        for (fontSize in sizes) {
            // For example, width 300 at size 16 gives 300 / 16 / 0.92 ≈ 20.4, which is truncated
            // to 20.
            val charCap = (width / fontSize / 0.92f).toInt()
            var bestMask = -1; var bestMax = 0; var bestSq = 0
            for (mask in 0 until (1 shl (n - 1))) {
                // mask 第 i 位为 1 表示在第 i 段之后断行；末段之后总是断行。
                val sizes = mutableListOf<Int>(); var run = 0
                for (i in 0 until n) {
                    run += unitLen[i]
                    if (i == n - 1 || (mask ushr i) and 1 == 1) { sizes.add(run); run = 0 }
                }
                if (sizes.size > maxLines) continue
                if ((sizes.maxOrNull() ?: 0) > charCap) continue
                val sq = sizes.sumOf { it * it }
                // Replaces the current best when the candidate has fewer lines, or the same number
                // of lines and a smaller sum of squares, and ties keep the earlier mask. With
                // clause lengths 5, 5 and 4, cap 10 and two lines allowed, mask 1 gives [5, 9]
                // (106) and beats mask 2's [10, 4] (116).
                if (bestMask < 0 ||
                    bestMax >= sizes.size && (bestMax != sizes.size || bestSq > sq)
                ) { bestMask = mask; bestMax = sizes.size; bestSq = sq }
            }
            // Nothing fits at this size, so the next size in the list is tried, which makes the
            // list order the order of preference.
            if (bestMask < 0) continue
            val lines = mutableListOf<String>(); val line = StringBuilder()
            for (i in 0 until n) {
                line.append(units[i])
                if (i == n - 1 || (bestMask ushr i) and 1 == 1) { lines.add(line.toString()); line.clear() }
            }
            return CompassClauseLayout(fontSize, lines)
        }
        return null
    }

}
