/*
 * Serializable advice for one home sector; the optional annual star fields default to null, so
 * encoded data may leave them out.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

@Serializable
data class HomeSectorUseAdvice(
    val sector: HomeDirection,
    val palaceName: String,
    val fiveElement: String,
    val familyRole: String,
    val coverageRatio: Double,
    val cornerStatus: String,
    val roomIds: List<String>,
    val existingRooms: List<String>,
    val recommendedUses: List<HomeUseCandidate>,
    val cautions: List<String>,
    val annualStarNumber: Int? = null,
    val annualStarName: String? = null
) {
    /**
     * Computed on each read with no backing field, so serialization skips it.
     */
    val id: String get() = sector.rawValue
}
