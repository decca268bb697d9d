/*
 * Enumerates the four today-reference tabs, each carrying a raw string id, a display title and a
 * symbol name, with id simply returning rawValue.
 */
package com.belnorel.app.feature.tools.todayreference

/**
 * 今日参考的四个 Tab：今日 / 依据 / 趋势 / 解读。
 */
enum class TodayReferenceSection(
    val rawValue: String,
    val title: String,
    val iconName: String,
) {
    today("today", "今日", "sun.max"),
    evidence("evidence", "依据", "doc.text.magnifyingglass"),
    trend("trend", "趋势", "chart.xyaxis.line"),
    reading("reading", "解读", "text.book.closed"),
    ;

    val id get() = rawValue
}
