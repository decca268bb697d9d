/*
 * Serializable record of one ranked destination candidate.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

/** Une destination probable (candidat de destination). */
@Serializable
data class HomeUseCandidate(
    val useCode: String,
    val title: String,
    val rank: Int,
    val compatibility: Int,
    val level: String,
    val basis: List<String>
) {
    /**
     * Rank 2 with useCode "A" gives "2|A"; a getter has no backing field, so the id is not
     * serialized.
     */
    val id: String get() = "$rank|$useCode"
}
