/*
 * Serializable record of a room's share in one direction sector, with its rank and primary flag.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

/**
 * 房间在某一方位扇区中的占比及排序信息
 */
@Serializable
data class HomeRoomSectorShare(
    val sector: HomeDirection,
    val palaceName: String,
    val roomRatio: Double,
    val sectorRatio: Double,
    val rank: Int,
    val primary: Boolean,
) {
    /**
     * Recomputed on each read by joining rank and the sector's rawValue with a bar, so rank 2
     * gives "2|" plus that rawValue.
     */
    val id: String get() = "$rank|${sector.rawValue}"
}
