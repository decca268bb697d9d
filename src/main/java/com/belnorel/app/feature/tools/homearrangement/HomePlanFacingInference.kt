/*
 * Carries one serializable home-plan facing result: method, rules version, optional facing,
 * sitting and door sectors, a confidence value, and its evidence and room ids.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

/**
 * When decoding, fields with defaults may be missing, but status, methodCode, methodLabel,
 * rulesVersion, confidence, evidence and roomIds are required.
 */
@Serializable
data class HomePlanFacingInference(
    val status: String,
    val scope: String? = null,
    val granularity: String? = null,
    val methodCode: String,
    val methodLabel: String,
    val principle: String? = null,
    val rulesVersion: String,
    val facingSector: HomeDirection? = null,
    val sittingSector: HomeDirection? = null,
    val sittingFacingLabel: String? = null,
    val doorFacingSector: HomeDirection? = null,
    val confidence: Double,
    val signals: List<HomePlanFacingSignal>? = null,
    val evidence: List<String>,
    val limitations: List<String>? = null,
    val roomIds: List<String>,
)
