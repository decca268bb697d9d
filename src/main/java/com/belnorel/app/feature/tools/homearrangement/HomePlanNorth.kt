/*
 * Holds a north direction for a plan image as a clockwise angle from the image top, plus its
 * confidence, source and whether the user confirmed it.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

/**
 * Only the angle has a default (null), so JSON without it still decodes, while confidence, source
 * and userConfirmed must be present.
 */
@Serializable
data class HomePlanNorth(
    val degreesFromImageTopClockwise: Double? = null,
    val confidence: Double,
    val source: String,
    val userConfirmed: Boolean,
)
