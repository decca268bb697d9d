/*
 * Carries one home orientation reading as serializable data, where the facing side is required and
 * the sitting side and labels are optional.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

/**
 * Only facingSector and boundaryWarning lack defaults, so decoding fails when either is absent,
 * while the other fields left out become null.
 */
@Serializable
data class YangzhaiOrientationReference(
    val facingDegrees: Double? = null,
    val facingSector: HomeDirection,
    val facingMountain: String? = null,
    val sittingDegrees: Double? = null,
    val sittingSector: HomeDirection? = null,
    val sittingMountain: String? = null,
    val sittingFacingLabel: String? = null,
    val houseTrigram: String? = null,
    val boundaryWarning: Boolean,
)
