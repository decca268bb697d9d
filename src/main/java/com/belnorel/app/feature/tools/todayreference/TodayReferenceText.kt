/*
 * Pure formatting and hour-window helpers for today-reference, where goodHoursOver builds on
 * window.
 */
package com.belnorel.app.feature.tools.todayreference

import com.belnorel.app.core.api.TodayDayBook
import java.time.Instant
import java.time.ZoneId

/** 今日参考用到的纯文案 / 判定 helper。 */
object TodayReferenceText {
    /**
     * Hours past 23 wrap around, so 25 gives "1:00", while -1 keeps its sign as "-1:00".
     */
    fun clock(h: Int): String = "${h % 24}:00"

    /** `yyyy-MM-dd` -> `M月d日`：去掉月、日的前导 0；无法解析时原样返回。 */
    fun monthDay(iso: String): String {
        // Dropping empty pieces tolerates doubled dashes. The year piece is counted but never
        // parsed.
        val parts = iso.split("-").filter { it.isNotEmpty() }
        if (parts.size != 3) return iso
        val m = parts[1].toIntOrNull() ?: return iso
        val d = parts[2].toIntOrNull() ?: return iso
        return "${m}月${d}日"
    }

    /** `yyyy-MM-dd` -> `M.d`；无法解析时原样返回。 */
    fun shortDate(iso: String): String {
        val parts = iso.split("-").filter { it.isNotEmpty() }
        if (parts.size != 3) return iso
        val m = parts[1].toIntOrNull() ?: return iso
        val d = parts[2].toIntOrNull() ?: return iso
        return "$m.$d"
    }

    /** 小时是否落在时段内；起点不小于终点时视为跨零点。 */
    fun window(w: TodayDayBook.HourWindow, hour: Int): Boolean {
        // For a window of 22 to 2, which wraps past midnight, hours 23 and 1 match but 2 does not.
        // Equal start and end matches every hour.
        return if (w.startHour < w.endHour) hour >= w.startHour && hour < w.endHour
        else hour >= w.startHour || hour < w.endHour
    }

    /**
     * 今日值得记的时段是否已过去：没有时段、当前处于任一时段内、或仍有未开始的
     * `good` 时段时为 false；否则从 12 点起为 true。
     */
    fun goodHoursOver(
        hours: List<TodayDayBook.HourWindow>,
        now: Instant,
        zone: ZoneId = ZoneId.systemDefault(),
    ): Boolean {
        if (hours.isEmpty()) return false
        // Hours are read in the given zone, so the answer changes with the device zone by default.
        val h = now.atZone(zone).hour
        if (hours.any { window(it, h) }) return false
        if (hours.any { it.kind == "good" && it.startHour > h }) return false
        return h >= 12
    }
}
