/*
 * Holds one reference result for a house as a single serializable value, grouping the house, its
 * readiness, sector and room guidance, charts, notes, rules version and disclaimer.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

/**
 * With kotlinx.serialization, each property defaulting to null may be absent from the input and
 * then decodes as null, while every other property has no default, so input missing any of them
 * fails to decode.
 */
@Serializable
data class YangzhaiReferenceResponse(
    val house: YangzhaiHouseResponse,
    val readiness: YangzhaiReadiness,
    val orientation: YangzhaiOrientationReference? = null,
    val periodReference: YangzhaiPeriodReference? = null,
    val basisChain: List<YangzhaiBasisItem>,
    val sectors: List<YangzhaiSectorReference>,
    val keySpaces: List<YangzhaiKeySpaceReference>,
    val priorityActions: List<YangzhaiPriorityAction>,
    val personalReference: YangzhaiPersonalReference? = null,
    val flyingStarCharts: List<HomeFlyingStarChart>,
    val roomPriorities: List<HomeRoomPriority>,
    val focusAreas: List<HomeFocusArea>,
    val prioritySector: HomePrioritySector? = null,
    val planAssessment: HomePlanAssessment? = null,
    val generation: HomeReferenceGeneration? = null,
    val narrative: HomeReferenceNarrative? = null,
    val safetyNotes: List<String>,
    val rulesVersion: String,
    val disclaimer: String,
)
