/*
 * Serializable advice for one room: its current and resolved kind, optional sector placement, an
 * assessment of current use, candidate uses and cautions.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

@Serializable
data class HomeRoomUseAdvice(
    val roomId: String,
    val roomName: String,
    val currentKind: String,
    val resolvedKind: String,
    val primarySector: HomeDirection? = null,
    val sectorShares: List<HomeRoomSectorShare>? = null,
    val crossSector: Boolean? = null,
    val currentUseAssessment: String,
    val candidates: List<HomeUseCandidate>,
    val cautions: List<String>,
) {
    /**
     * Getter-only alias of roomId with no backing field, so kotlinx.serialization leaves it out of
     * the encoded form.
     */
    val id: String
        get() = roomId
}
