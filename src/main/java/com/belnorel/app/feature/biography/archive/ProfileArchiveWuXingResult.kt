/*
 * Holds five optional element scores and three optional text fields, and is serializable with
 * kotlinx.serialization. The derived items list turns the scores into labelled values.
 */
package com.belnorel.app.feature.biography.archive

import kotlinx.serialization.Serializable

@Serializable
data class ProfileArchiveWuXingResult(
    val metal: Double? = null,
    val wood: Double? = null,
    val water: Double? = null,
    val fire: Double? = null,
    val earth: Double? = null,
    val fuYi: String? = null,
    val tiaoHou: String? = null,
    val tongGuan: String? = null,
) {
    /**
     * Recomputed on each read, in the fixed order wood, fire, earth, metal, water, which differs
     * from the constructor order. A missing score shows as 0.0.
     */
    val items: List<ProfileArchiveElementValue>
        get() =
            listOf(
                ProfileArchiveElementValue(name = "木", value = wood ?: 0.0),
                ProfileArchiveElementValue(name = "火", value = fire ?: 0.0),
                ProfileArchiveElementValue(name = "土", value = earth ?: 0.0),
                ProfileArchiveElementValue(name = "金", value = metal ?: 0.0),
                ProfileArchiveElementValue(name = "水", value = water ?: 0.0),
            )
}
