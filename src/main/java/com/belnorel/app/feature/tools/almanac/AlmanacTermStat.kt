/*
 * Sums up one errand across a term's days. count tallies Fit marks, and isComplete holds once no
 * mark is still Pending, so an empty list is complete with a count of zero.
 */
package com.belnorel.app.feature.tools.almanac

import com.belnorel.app.feature.season.almanac.AlmanacErrand

// 一个诸事在节气内的汇总。
data class AlmanacTermStat(
    val errand: AlmanacErrand,
    val marks: List<AlmanacDayMark>,
    val selectedIndex: Int?,
) {
    val id: String get() = errand.key
    val count: Int get() = marks.count { it == AlmanacDayMark.Fit }
    val isComplete: Boolean get() = !marks.contains(AlmanacDayMark.Pending)
}
