/*
 * Bundles a solar term with where the current day falls inside it, and derives display labels for
 * its phase.
 */
package com.belnorel.app.feature.season

import java.time.Instant

data class SeasonTermContext(
    val term: SeasonSolarTerm,
    val dateRange: String,
    val houIndex: Int,
    val dayInTerm: Int,
    val totalDaysInTerm: Int,
    val termStart: Instant,
    val nextTermStart: Instant,
    val prevTermStart: Instant,
) {
    val houLabel: String
        get() = when (houIndex) {
            0 -> "初候"
            1 -> "二候"
            else -> "三候"
        }

    /**
     * Prefers the term's own phase label at houIndex, falling back to houLabel when the index is
     * outside that list.
     */
    val phaseName: String
        get() = term.phaseLabels.getOrNull(houIndex) ?: houLabel
}
