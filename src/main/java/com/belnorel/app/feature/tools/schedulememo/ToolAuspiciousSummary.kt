/*
 * Holds nullable best and good date lists and merges them into one list, each entry tagged with
 * its tier through withLevel.
 */
package com.belnorel.app.feature.tools.schedulememo

import kotlinx.serialization.Serializable

@Serializable
data class ToolAuspiciousSummary(
    val bestResults: List<ToolAuspiciousDate>? = null,
    val goodResults: List<ToolAuspiciousDate>? = null,
    val totalFound: Int? = null
) {
    val allResults: List<ToolAuspiciousDate>
        get() {
            val best = (bestResults ?: emptyList()).map { it.withLevel(ToolAuspiciousLevel.best) }
            val good = (goodResults ?: emptyList()).map { it.withLevel(ToolAuspiciousLevel.good) }
            // Best entries come before good ones, and a null list counts as empty.
            return best + good
        }

    val hasResults: Boolean
        get() = allResults.isNotEmpty()
}
