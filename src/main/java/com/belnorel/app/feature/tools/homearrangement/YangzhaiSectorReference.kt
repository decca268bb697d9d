/*
 * Describes one home sector's reference data: its element, layout item ids, and traditional and
 * practical check lists.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

@Serializable
data class YangzhaiSectorReference(
    val sector: HomeDirection,
    val palaceName: String,
    val fiveElement: String,
    val layoutItemIds: List<String>,
    val traditionalReference: List<String>,
    val practicalChecks: List<String>
) {
    /**
     * Computed from sector on each read, with no backing field, so kotlinx.serialization does not
     * write it.
     */
    val id: String get() = sector.rawValue
}
