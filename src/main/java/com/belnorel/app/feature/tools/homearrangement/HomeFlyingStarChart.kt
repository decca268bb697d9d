package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

/**
 * HomeFlyingStarSector must also be serializable, because the generated serializer covers the
 * sectors list.
 */
@Serializable
data class HomeFlyingStarChart(
    val chartType: String,
    val basisYear: Int,
    val yearGanzhi: String,
    val effectiveFrom: String,
    val effectiveToExclusive: String,
    val timeBoundary: String,
    val school: String,
    val rulesVersion: String,
    val sectors: List<HomeFlyingStarSector>,
) {
    /**
     * Computed on each read and has no backing field, so it is not serialized; e.g. chartType "A",
     * basisYear 5 gives "A|5".
     */
    val id: String
        get() = "$chartType|$basisYear"
}
