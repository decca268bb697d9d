/*
 * Orders pairs by their Double second value, largest first, ignoring the first element.
 */
package com.belnorel.app.feature.season

/** 按 Pair.second 降序比较。 */
class HuangliDayCacheComparator<T> : Comparator<Pair<*, Double>> {
    override fun compare(a: Pair<*, Double>, b: Pair<*, Double>): Int =
        compareValues(b.second, a.second)
}
