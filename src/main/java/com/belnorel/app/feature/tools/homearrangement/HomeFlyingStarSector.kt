/*
 * Holds one sector's flying star reading as a serializable record of the star's number, name,
 * element, grade, role, keywords and element lists.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

@Serializable
data class HomeFlyingStarSector(
    val sector: HomeDirection,
    val palaceName: String,
    val starNumber: Int,
    val starName: String,
    val fiveElement: String,
    val traditionalGrade: String,
    val traditionalRole: String,
    val themeCode: String,
    val traditionalKeywords: List<String>,
    val referenceElements: List<String>,
    val cautionElements: List<String>
) {
    /**
     * Computed from sector.rawValue on each read, so it has no backing field and is left out of
     * serialization.
     */
    val id: String
        get() = sector.rawValue
}
