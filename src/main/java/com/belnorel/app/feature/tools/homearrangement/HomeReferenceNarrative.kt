/*
 * Carries a home-layout narrative as one serializable value, grouping text summaries with insight,
 * action and caveat lists.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails unless every field is present.
 */
@Serializable
data class HomeReferenceNarrative(
    val headline: String,
    val summary: String,
    val evidenceOverview: List<String>,
    val sectorInsights: List<HomeReferenceSectorInsight>,
    val roomInsights: List<HomeReferenceRoomInsight>,
    val priorityActions: List<HomeReferenceNarrativeAction>,
    val missingInformation: List<String>,
    val cautions: List<String>,
)
