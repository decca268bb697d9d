/*
 * Derives display strings for the player page's paper layout: Chinese numerals, approximate
 * Chinese durations, rate and time labels, and an episode metadata line. The helpers keep no
 * state, so they can be called in any order. minutes and formattedTime round through
 * roundHalfAwayFromZero, rateLabel uses cFormatG for fractional rates, and keepTail splits text
 * with characters.
 */
package com.belnorel.app.feature.podcast

import com.belnorel.app.feature.today.wendao.WenDaoEpisode

// 播放页"纸面"排版辅助。

/// 纸面内容派生。
object PodcastPaperText {
    /// 阿拉伯数字 → 中文小写（1–99，其余回退阿拉伯数字）。
    private val digits = listOf("零", "一", "二", "三", "四", "五", "六", "七", "八", "九")

    /**
     * Builds tens, then units: 23 gives tens 2 and units 3, so 二十三. A tens digit of one drops its
     * leading 一, so 10 gives 十 and 15 gives 十五.
     */
    fun numeral(n: Int): String {
        if (n <= 0 || n >= 100) return n.toString() // 越界直接回退阿拉伯数字
        if (n < 10) return digits[n]
        val tens = n / 10
        val units = n % 10
        val head = if (tens == 1) "十" else digits[tens] + "十"
        return if (units > 0) head + digits[units] else head
    }

    /// 音频时长（"M:SS"/"MM:SS"/"H:MM:SS"）→ 中文「约 N 分钟」。逐段 toIntOrNull，非数字段跳过；小时折算进分钟。
    /// 不足 1 分钟→"约 1 分钟"；≥1 小时→"约 X 小时 Y 分钟"。无法解析或总时长为 0 时返回 null。
    fun minutes(duration: String): String? {
        val parts = duration.split(":").mapNotNull { it.toIntOrNull() }
        if (parts.isEmpty() || parts.size > 3) return null
        // Folds the segments in base 60, so "1:02:30" gives ((1×60)+2)×60+30 = 3750 s. Dropping a
        // non-numeric segment shifts the rest, so "1:x:30" reads as 1 min 30 s.
        val totalSec = parts.fold(0) { acc, p -> acc * 60 + p }
        if (totalSec <= 0) return null
        // 3750 s is 62.5 min and rounds to 63, giving "约 1 小时 3 分钟". 90 s (1.5 min) rounds up to
        // 2. Anything under 30 s rounds to 0, and maxOf below lifts it to 1.
        val m = roundHalfAwayFromZero(totalSec / 60.0).toInt() // round-half-away，非 half-to-even
        if (m >= 60) {
            val h = m / 60
            val rem = m % 60
            return if (rem == 0) "约 $h 小时" else "约 $h 小时 $rem 分钟"
        }
        return "约 ${maxOf(m, 1)} 分钟"
    }

    /// 末尾 keep 个字素簇之间用 Word Joiner（U+2060）相连，避免换行时把尾部拆开；其余字素簇原样拼接。
    fun keepTail(text: String, keep: Int = 4): String {
        val chars = characters(text)
        if (chars.size <= keep * 2) return text // 字素簇不超过 keep 的两倍时原样返回
        // With keep 4 and 10 clusters, the head keeps the first 6 unchanged and the tail joins the
        // last 4 with three joiners.
        val head = chars.dropLast(keep).joinToString("")
        val tail = chars.takeLast(keep).joinToString("\u2060")
        return "$head$tail"
    }

    /// 倍速 chip 文本：整数倍速保留一位小数（1 → "1.0×"），其余按 6 位有效数字去尾零。
    fun rateLabel(rate: Float): String {
        val d = rate.toDouble()
        if (d == kotlin.math.floor(d)) return "%.1f×".format(java.util.Locale.US, d)
        // The Float 1.1f widens to 1.100000023841858, and six significant digits bring it back to
        // 1.1, giving "1.1×".
        return cFormatG(d) + "×"
    }

    /// 标题下元数据行：「书名/系列/主讲人中首个非空者 · 时长」；三者都为空时只显示时长。
    fun metaLine(episode: WenDaoEpisode): String {
        val left = listOf(episode.bookName, episode.series, episode.host).firstOrNull { it.isNotEmpty() } ?: ""
        val right = episode.duration
        return if (left.isEmpty()) right else "$left · $right"
    }

    /// 播放页时间显示：秒值 → "MM:SS"。非有限值、负值或 0 → "00:00"。
    fun formattedTime(seconds: Double): String {
        if (!seconds.isFinite() || seconds <= 0) return "00:00"
        // There is no hour field: 3725.5 s rounds to 3726, so m is 62, s is 6, and the result is
        // "62:06".
        val total = roundHalfAwayFromZero(seconds).toInt()
        val m = total / 60
        val s = total % 60
        return "%02d:%02d".format(java.util.Locale.US, m, s)
    }

    /// 对齐 C `round()`：half-away-from-zero（`kotlin.math.round` 是 half-to-even）。
    fun roundHalfAwayFromZero(value: Double): Long =
        if (value < 0) -Math.round(-value) else Math.round(value)

    /// 近似 C `%g`：6 位有效数字并去尾零。
    private fun cFormatG(value: Double): String =
        java.math.BigDecimal(value).round(java.math.MathContext(6)).stripTrailingZeros().toPlainString()

    /// 按字素簇切分字符串（含组合附标、变体选择符、ZWJ 整族 emoji）。
    fun characters(text: String): List<String> {
        if (text.isEmpty()) return emptyList()
        val bi = java.text.BreakIterator.getCharacterInstance()
        bi.setText(text)
        val out = ArrayList<String>()
        // Boundaries come back in ascending order, so each substring between two consecutive
        // boundaries is one cluster, and the pieces together rebuild the whole text.
        var start = bi.first()
        var end = bi.next()
        while (end != java.text.BreakIterator.DONE) {
            out += text.substring(start, end)
            start = end
            end = bi.next()
        }
        return out
    }
}
