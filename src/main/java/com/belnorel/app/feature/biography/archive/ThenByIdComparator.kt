/*
 * Breaks ties from a primary profile comparator by natural string order of ids.
 */
package com.belnorel.app.feature.biography.archive

import com.belnorel.app.core.model.HomeProfile
import kotlin.comparisons.compareValues

class ThenByIdComparator<T>(
    private val primary: Comparator<HomeProfile>,
) : Comparator<HomeProfile> {
    override fun compare(a: HomeProfile, b: HomeProfile): Int {
        val primaryResult = primary.compare(a, b)
        // For example, two non-priority profiles tie at 0 and then fall through to id order.
        if (primaryResult != 0) return primaryResult
        return compareValues(a.id, b.id)
    }
}
