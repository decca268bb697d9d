/*
 * Holds one room of a home plan: its outline polygon, anchor point, optional area figures,
 * confidence, source and a user-correction flag.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

/**
 * The area fields default to null, so kotlinx.serialization treats them as optional when decoding,
 * while every other field must be present.
 */
@Serializable
data class HomePlanRoom(
    val id: String,
    val name: String,
    val kind: String,
    val rawText: String,
    val polygon: List<HomePlanPoint>,
    val anchor: HomePlanPoint,
    val areaRatio: Double? = null,
    val areaM2: Double? = null,
    val areaSource: String? = null,
    val areaConfidence: Double? = null,
    val confidence: Double,
    val source: String,
    val userCorrected: Boolean,
)
