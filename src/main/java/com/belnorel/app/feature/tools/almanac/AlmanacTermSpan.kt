/*
 * Models one solar term as a half-open run of days from start up to end, with both taken as day
 * starts; id and equality both come from start alone.
 */
package com.belnorel.app.feature.tools.almanac

import com.belnorel.app.feature.season.SeasonCal
import com.belnorel.app.feature.season.SeasonSolarTerm
import java.time.Instant

class AlmanacTermSpan(
    val term: SeasonSolarTerm,
    val start: Instant,
    val end: Instant,
) {
    val id: String get() = AlmanacTerms.key(start)
    val name: String get() = term.termName

    // 节气内每天的起点，从 start 到 end 前一天，至少一天。
    val days: List<Instant>
        get() {
            // For example, a start on the 5th and an end on the 20th give a difference of 15, so
            // the days run from the 5th to the 19th. A zero or negative difference still yields
            // start alone.
            val count = maxOf(SeasonCal.dayDiff(start, end), 1)
            return (0 until count).map { SeasonCal.addDays(start, it) }
        }

    fun contains(date: Instant): Boolean {
        val day = SeasonCal.startOfDay(date)
        return day >= start && day < end
    }

    /**
     * Two spans with the same start compare equal even if their term or end differ; hashCode
     * follows the same rule.
     */
    override fun equals(other: Any?): Boolean = other is AlmanacTermSpan && other.start == start
    override fun hashCode(): Int = start.hashCode()
}
