/*
 * Serializable result for one analysed home sector, including its linked room ids and evidence.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

@Serializable
data class HomeCornerFinding(
    val sector: HomeDirection,
    val palaceName: String,
    val coverageRatio: Double,
    val status: String,
    val severity: String,
    val roomIds: List<String>,
    val evidence: List<String>
) {
    /**
     * The id is the sector's case name, so findings for the same sector share one id.
     */
    val id: String get() = sector.rawValue
}
