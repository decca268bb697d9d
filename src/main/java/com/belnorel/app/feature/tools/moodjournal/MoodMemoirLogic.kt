/*
 * Stateless helpers turn mood notes and day keys into the labels, colors and layout numbers the
 * memoir screen draws. The date helpers parse the key with DayKeys. When that yields null, they
 * return an empty string, the raw key, or a DateParts holding only the key. Only relative reads
 * the current day, so its output changes as days pass.
 */
package com.belnorel.app.feature.tools.moodjournal

import androidx.compose.ui.graphics.Color
import com.belnorel.app.design.hex
import com.belnorel.app.feature.mindtrace.data.DayKeys
import com.belnorel.app.feature.mindtrace.data.MindTraceClock
import com.belnorel.app.feature.mindtrace.data.MindTraceText
import com.belnorel.app.feature.mindtrace.data.MoodJournalInsight
import com.belnorel.app.feature.mindtrace.data.MoodLevel
import com.belnorel.app.feature.mindtrace.data.MoodNote
import java.time.temporal.ChronoUnit

/**
 * MoodMemoir 的纯逻辑层：
 * - [filtered]：全部/亮(level≥4)/写过话(text 非空) 三个筛选
 * - [relative]：今天/昨天/前天/N天前/上周/N周前/N月前/N年前，中文数字 cn()
 * - [dateTitle] 抽屉标题 M月d日
 * - [dateParts] 日签三段（head="2026 · 5月"系/day/foot="周三 · 上午"系）
 * - [tint] 心情点颜色五档（≤1/2/3/4/5+）
 * - [warmLine] 按心情等级分桶（low/dim/flat/fair/bright 各 3 条），按 id 哈希确定
 * - [isTruncated] 用行数的估算字数判断
 * - [railRange]/[maxLines] 侧栏窗口 7 张 / 按卡高挑行数
 */
object MoodMemoirLogic {

    fun filtered(all: List<MoodNote>, filter: MoodMemoirFilter): List<MoodNote> = when (filter) {
        MoodMemoirFilter.All -> all
        MoodMemoirFilter.Bright -> all.filter { it.level >= 4 }
        // Trimming first keeps whitespace-only notes out of the Spoken filter.
        MoodMemoirFilter.Spoken -> all.filter { it.text.trim().isNotEmpty() }
    }

    /** 把日期转成从「今天/昨天」到「N年前」的相对中文说法。 */
    fun relative(dayKey: String): String {
        val then = DayKeys.localDate(dayKey) ?: return ""
        val today = MindTraceClock.today()
        // This check runs before the day count, so a note from the same month and day one calendar
        // year back reads 去年今天 instead of 一年前.
        if (today.year - then.year == 1 && then.monthValue == today.monthValue &&
            then.dayOfMonth == today.dayOfMonth
        ) return "去年今天"
        // A day key later than today gives a negative count, which lands in 今天.
        val days = ChronoUnit.DAYS.between(then, today).toInt()
        return when {
            days < 1 -> "今天"
            days == 1 -> "昨天"
            days == 2 -> "前天"
            days in 3..6 -> "${MoodJournalInsight.cn(days)}天前"
            days in 7..13 -> "上周"
            // Integer division means 20 days gives 2周前.
            days in 14..27 -> "${MoodJournalInsight.cn(days / 7)}周前"
            // Months are counted as 30 days, so 28 or 29 days would give zero and is lifted to 1,
            // while 364 days gives 12个月前.
            days in 28..364 -> "${MoodJournalInsight.cn((days / 30).coerceAtLeast(1))}个月前"
            else -> "${MoodJournalInsight.cn((days / 365).coerceAtLeast(1))}年前"
        }
    }

    fun dateTitle(dayKey: String): String {
        val d = DayKeys.localDate(dayKey)
        return if (d == null) dayKey else "${d.monthValue}月${d.dayOfMonth}日"
    }

    /** 日签三段：head=年份与中文月份("2026 · 5月")/day=大字日/foot=周几+时段。 */
    class DateParts(val head: String, val day: String, val foot: String)

    fun dateParts(n: MoodNote): DateParts {
        val d = DayKeys.localDate(n.dayKey) ?: return DateParts(n.dayKey, "", "")
        /**
         * Index 0 is padding so monthValue indexes the list directly.
         */
        val month = listOf("", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二")
        val weekday = listOf("日", "一", "二", "三", "四", "五", "六")
        // 月份用中文数字；周几按 DayOfWeek 值 %7 取，周日为 0。
        val m = month[d.monthValue.coerceIn(1, 12)]
        val wd = "周" + weekday[d.dayOfWeek.value % 7]
        return DateParts(
            head = "${d.year} · ${m}月",
            day = d.dayOfMonth.toString(),
            foot = "$wd · ${MindTraceText.clockWord(n.createdAt)}"
        )
    }

    /** 心情等级对应的五档点颜色。 */
    fun tint(level: Int): Color = when {
        // Zero and negative levels share the lowest tint, and anything above 4 falls to the last
        // branch.
        level <= 1 -> hex("5E6B82")
        level == 2 -> hex("8B92A6")
        level == 3 -> hex("B3A892")
        level == 4 -> hex("E0BE7A")
        else -> hex("EBA97A")
    }

    /** 按心情等级选一句暖心话，用 id 哈希确定选哪句。 */
    fun warmLine(n: MoodNote): String {
        val pool = when (n.moodLevel) {
            MoodLevel.low -> listOf(
                "那天不好过，你还是把它记下来了。", "最沉的那天，也没有被落下。", "现在回头看，那天已经过去了。")
            MoodLevel.dim -> listOf(
                "有些事压着的日子，也被你好好收着。", "那天说不上糟，也松不下来，这本册子懂。", "这一页翻过去了，它还在这里。")
            MoodLevel.flat -> listOf(
                "平平的一天，也值得留一格。", "没什么大起落，这样的日子其实最难得。", "平常心，也是一种天。")
            MoodLevel.fair -> listOf(
                "那天的松快，现在还在这里。", "有几件事顺手，这一页替你留着。", "还不错的一天，翻到它心里会暖一下。")
            MoodLevel.bright -> listOf(
                "那天真亮。翻到它，嘴角动了吗？", "把这份亮收好了，随时可以回来看。", "好日子被你记住了，它不会跑。")
        }
        var key = 0L
        // This is a base-31 hash over code points, masked to 31 bits at each step so the key stays
        // non-negative and cannot overflow, and the same id always picks the same line. For id
        // "ab" the key is 97, then 97*31+98 = 3105, and 3105 % 3 = 0 picks the first line.
        n.id.codePoints().forEach { c -> key = (key * 31 + c) and 0x7fffffffL }
        return pool[(key % pool.size).toInt()]
    }

    /** 按每行约 15 字估算预览是否超过 [maxLines] 行。 */
    fun isTruncated(trimmed: String, maxLines: Int): Boolean =
        trimmed.codePointCount(0, trimmed.length) > maxLines * 15

    // ── 侧栏七张窗口 ──

    /** 以 index 为中心取最多 7 张的窗口，起点夹在 [0, total-7]。 */
    fun railRange(index: Int, total: Int): IntRange {
        // For index 18 of 20, start is min(15, 13) = 13, giving 13..19; with fewer than 7 items
        // start is 0 and the range covers all of them.
        val start = maxOf(0, minOf(index - 3, total - 7))
        return start until minOf(start + 7, total)
    }

    /** 按卡高挑预览行数。 */
    fun maxLines(cardHeightDp: Float): Int = when {
        // Thresholds are tested from tallest down, so 400dp yields 3 lines.
        cardHeightDp >= 460f -> 5
        cardHeightDp >= 430f -> 4
        cardHeightDp >= 380f -> 3
        else -> 2
    }
}
