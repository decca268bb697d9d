/*
 * Serializable home-plan opening with its kind, outline points, confidence, source and a
 * user-corrected flag.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

@Serializable
data class HomePlanOpening(
    val id: String,
    val kind: String,
    val points: List<HomePlanPoint>,
    val confidence: Double,
    val source: String,
    val userCorrected: Boolean,
)
