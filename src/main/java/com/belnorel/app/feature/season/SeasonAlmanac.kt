package com.belnorel.app.feature.season

import kotlin.math.max
import kotlin.math.min

/**
 * The pure almanac lookups. Terms + pentads come from the bundled static table.
 */
object SeasonAlmanac {
    /** The 24 solar-term names in spring → winter order. */
    val termNames: List<String> = listOf(
        "立春", "雨水", "惊蛰", "春分", "清明", "谷雨",
        "立夏", "小满", "芒种", "夏至", "小暑", "大暑",
        "立秋", "处暑", "白露", "秋分", "寒露", "霜降",
        "立冬", "小雪", "大雪", "冬至", "小寒", "大寒",
    )

    /** The pentad/侯 for a term + 候 index (both 0-based), clamped to the bundled table. */
    fun pentad(termIndex: Int, houIndex: Int): SeasonPentad {
        val ti = min(max(termIndex, 0), 23)
        val hi = min(max(houIndex, 0), 2)
        // The table holds three pentads per term, so term 3, hou 2 reads slot 11. Out-of-range
        // indices are clamped rather than throwing.
        return SeasonAlmanacData.pentads[ti * 3 + hi]
    }

    /** The term guide for an index, clamped to the bundled table. */
    fun guide(termIndex: Int): SeasonTermGuide =
        SeasonAlmanacData.guides[min(max(termIndex, 0), 23)]

    /** The three 侯 of the given (0-based, clamped) term index, in order. */
    fun pentads(ofTerm: Int): List<SeasonPentad> {
        val ti = min(max(ofTerm, 0), 23)
        // subList returns a view of the table's three entries for this term, e.g. term 1 gives
        // slots 3..5.
        return SeasonAlmanacData.pentads.subList(ti * 3, ti * 3 + 3)
    }

    /** The season a term index belongs to (春/夏/秋/冬) — pure table. */
    fun seasonName(termIndex: Int): String = when (termIndex) {
        in 0..5 -> "春"
        in 6..11 -> "夏"
        in 12..17 -> "秋"
        else -> "冬"
    }
}
