/*
 * Daily schedule holding sunrise, sunset and entries that are sorted once at construction.
 */
package com.belnorel.app.feature.season

/**
 * 日常安排：日出/日落，以及按开始时间（相同时按时间文本）排序的条目。
 */
class SeasonRoutine(
    val sunrise: String,
    val sunset: String,
    entries: List<SeasonRoutineEntry>,
) {
    /**
     * When startMinutes are equal, entries fall back to a lexical comparison of their time
     * strings.
     */
    val entries: List<SeasonRoutineEntry> = entries.sortedWith { a, b ->
        if (a.startMinutes == b.startMinutes) a.time.compareTo(b.time) else a.startMinutes.compareTo(b.startMinutes)
    }
}
