/*
 * Holds one scored home sector as a serializable record, with its star, grade, linked rooms and
 * basis, keyed by rules version and direction.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

@Serializable
data class HomePrioritySector(
    val sector: HomeDirection,
    val palaceName: String,
    val score: Int,
    val confidence: Double,
    val scope: String,
    val rulesVersion: String,
    val starNumber: Int,
    val starName: String,
    val traditionalGrade: String,
    val roomIds: List<String>,
    val roomNames: List<String>,
    val basis: List<String>
) {
    /**
     * Joins rulesVersion and the sector's raw value with a pipe; as a getter without a backing
     * field it is recomputed each access, left out of serialization and ignored by data-class
     * equality.
     */
    val id: String get() = "${rulesVersion}|${sector.rawValue}"
}
