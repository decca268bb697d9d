/*
 * Holds a comparator, visible only inside this file, that sorts measurements by their createdAt
 * value.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlin.comparisons.compareValues

// Orders measurements newest first.
private class CreatedAtDescendingComparator : Comparator<HomeCompassMeasurement> {
    /**
     * Swapping the arguments to compareValues inverts natural order, so later values come first.
     */
    override fun compare(o1: HomeCompassMeasurement, o2: HomeCompassMeasurement): Int =
        compareValues(o2.createdAt, o1.createdAt)
}
