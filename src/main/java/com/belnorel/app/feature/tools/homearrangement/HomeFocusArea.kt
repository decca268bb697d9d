/*
 * A serializable record of one ranked room within a home sector, carrying its score, star and
 * grading details.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

@Serializable
data class HomeFocusArea(
    val rank: Int,
    val sector: HomeDirection,
    val palaceName: String,
    val roomId: String,
    val roomName: String,
    val resolvedKind: String,
    val score: Int,
    val importanceLevel: String,
    val starNumber: Int,
    val starName: String,
    val traditionalRole: String,
    val traditionalGrade: String,
    val roomAreaRatio: Double? = null,
    val roomSectorRatio: Double? = null,
    val basis: List<String>,
) {
    /**
     * Computed on each access as rank and roomId joined by a pipe, so rank 2 with room "r7" gives
     * "2|r7". It has no backing field, so it is never serialized.
     */
    val id: String
        get() = "$rank|$roomId"
}
