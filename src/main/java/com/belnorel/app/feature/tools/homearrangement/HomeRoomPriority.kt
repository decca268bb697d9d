/*
 * Serializable record of one room's ranked priority: rank, score, confidence and basis, optional
 * area and sector measures, and a user-confirmed flag.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

/**
 * Fields with null defaults may be missing from decoded input, but every other field must be
 * present.
 */
@Serializable
data class HomeRoomPriority(
    val roomId: String,
    val roomName: String,
    val originalKind: String,
    val resolvedKind: String,
    val rank: Int,
    val importanceLevel: String,
    val score: Int,
    val confidence: Double,
    val basis: List<String>,
    val areaRatio: Double? = null,
    val primarySector: HomeDirection? = null,
    val sectorRatio: Double? = null,
    val sectorShares: List<HomeRoomSectorShare>? = null,
    val crossSector: Boolean? = null,
    val userConfirmed: Boolean,
) {
    /**
     * A getter without a backing field, so serialization skips it and it always equals roomId.
     */
    val id: String get() = roomId
}
