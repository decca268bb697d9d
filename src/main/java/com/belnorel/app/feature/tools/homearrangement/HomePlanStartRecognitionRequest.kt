/*
 * Serializable request naming an upload, with an optional north angle in degrees defaulting to
 * null.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

@Serializable
internal data class HomePlanStartRecognitionRequest(
    val uploadId: String,
    val userNorthDegrees: Double? = null,
)
