/*
 * Holds one serializable facing signal: a coded, weighted, confidence-rated reading for a home
 * direction, linked to rooms.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

/**
 * Serialization covers all eight properties, so HomeDirection must be serializable too.
 */
@Serializable
data class HomePlanFacingSignal(
    val code: String,
    val label: String,
    val sector: HomeDirection,
    val weight: Double,
    val confidence: Double,
    val decisive: Boolean,
    val description: String,
    val roomIds: List<String>
)
