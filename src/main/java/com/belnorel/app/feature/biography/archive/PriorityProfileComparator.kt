/*
 * Sorts the profile whose id equals priorityProfileId first; all other profiles compare equal to
 * each other.
 */
package com.belnorel.app.feature.biography.archive

import com.belnorel.app.core.model.HomeProfile
import kotlin.comparisons.compareValues

class PriorityProfileComparator<T>(
    private val priorityProfileId: String,
) : Comparator<HomeProfile> {
    override fun compare(a: HomeProfile, b: HomeProfile): Int = compareValues(
        if (a.id == priorityProfileId) 0 else 1,
        if (b.id == priorityProfileId) 0 else 1,
    )
}
