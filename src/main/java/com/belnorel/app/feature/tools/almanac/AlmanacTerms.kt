/*
 * Builds solar-term spans from the shared term calendar and formats them for display. span trims a
 * term's start and next start to day starts. strip and following chain spans by asking for the
 * span that contains the previous end, and stop if a result fails to move forward. The other
 * helpers turn a span into a label, a date range, a landing day or a day count.
 */
package com.belnorel.app.feature.tools.almanac

import com.belnorel.app.feature.season.SeasonCal
import com.belnorel.app.feature.season.SeasonDateText
import com.belnorel.app.feature.season.SeasonSolarTermCalendar
import java.time.Instant

object AlmanacTerms {
    fun key(date: Instant): String = SeasonDateText.key(date)

    fun span(containing: Instant): AlmanacTermSpan {
        val context = SeasonSolarTermCalendar.shared.context(containing)
        // Both bounds go through startOfDay, so each end equals the next span's start, and
        // span(last.end) lands in the following term.
        return AlmanacTermSpan(context.term, SeasonCal.startOfDay(context.termStart), SeasonCal.startOfDay(context.nextTermStart))
    }

    // 横条的节气窗口：至少 minCount 个，并向后补到越过选中日；再向前补 history 个。
    fun strip(selected: Instant, today: Instant, minCount: Int = 24, history: Int = 0): List<AlmanacTermSpan> {
        val todayDay = SeasonCal.startOfDay(today)
        val selectedDay = SeasonCal.startOfDay(selected)
        // 窗口从 today 与 selected 中较早那天所在的节气开始。
        val anchorDay = minOf(todayDay, selectedDay)
        val first = span(anchorDay)
        val spans = mutableListOf(first)
        // 上限只防数据异常时死循环。
        while (spans.size < 80 && (spans.size < minCount || spans.last().end <= selectedDay)) {
            val last = spans.last()
            val next = span(last.end)
            if (next.start <= last.start) break
            spans.add(next)
        }
        // 向前补节气；前一个节气不再更早时停止。
        var head = first
        repeat(maxOf(history, 0)) {
            // The day before head.start falls in the preceding term, so that span is the one to
            // prepend.
            val prev = span(SeasonCal.addDays(head.start, -1))
            if (prev.start >= head.start) return@repeat
            spans.add(0, prev)
            head = prev
        }
        return spans
    }

    // 从 base 起向后连续取 count 个节气。
    fun following(base: AlmanacTermSpan, count: Int): List<AlmanacTermSpan> {
        val spans = mutableListOf(base)
        while (spans.size < count) {
            val last = spans.last()
            val next = span(last.end)
            // 下一个节气不再前进时停止。
            if (next.start <= last.start) break
            spans.add(next)
        }
        return spans
    }

    fun word(target: AlmanacTermSpan, today: Instant): String {
        val current = span(today)
        return when (target) {
            current -> "这个节气"
            else -> {
                // A target that starts exactly where the current term ends is the next term. Any
                // other target, earlier or later, gets its own name plus 节气.
                if (target.start == current.end) "下个节气" else "${target.name}节气"
            }
        }
    }

    fun range(target: AlmanacTermSpan): String {
        // end is exclusive, so the last day shown is the day before it.
        val last = SeasonCal.addDays(target.end, -1)
        val m1 = SeasonCal.month(target.start)
        val d1 = SeasonCal.day(target.start)
        val m2 = SeasonCal.month(last)
        val d2 = SeasonCal.day(last)
        // For example, March 5 to March 19 prints as 3月5日–19日, while March 20 to April 4 keeps
        // both months.
        return if (m1 == m2) "${m1}月${d1}日–${d2}日" else "${m1}月${d1}日–${m2}月${d2}日"
    }

    // 节气包含今天就落在今天，否则落在节气首日。
    fun landingDate(target: AlmanacTermSpan, today: Instant): Instant =
        if (target.contains(today)) SeasonCal.startOfDay(today) else target.start

    // 从今天 0 点到节气首日的天数，不小于 0。
    fun daysUntil(target: AlmanacTermSpan, today: Instant): Int =
        maxOf(SeasonCal.dayDiff(SeasonCal.startOfDay(today), target.start), 0)
}
