/*
 * Carries one home plan assessment: a status and rules version, optional shape and center
 * findings, and lists of findings and use advice.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

/**
 * Because shape and center default to null, decoding accepts input that omits them.
 */
@Serializable
data class HomePlanAssessment(
    val status: String,
    val rulesVersion: String,
    val shape: HomePlanShapeAssessment? = null,
    val priorityFindings: List<HomePlanFinding>,
    val corners: List<HomeCornerFinding>,
    val center: HomeCenterFinding? = null,
    val sectorUses: List<HomeSectorUseAdvice>,
    val roomUses: List<HomeRoomUseAdvice>,
)
