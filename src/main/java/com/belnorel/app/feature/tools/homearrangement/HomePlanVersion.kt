/*
 * Holds one serializable snapshot of a house's plan version, with its status, version labels,
 * source-image details, geometry, grid and optional facing inference.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

/**
 * Because sourceUploadId and facingInference default to null, decoding accepts input that leaves
 * them out.
 */
@Serializable
data class HomePlanVersion(
    val houseId: String,
    val planVersion: Int,
    val status: String,
    val confirmedAt: String,
    val recognitionVersion: String,
    val rulesVersion: String,
    val sourceImageAvailable: Boolean,
    val sourceUploadId: String? = null,
    val geometry: HomePlanGeometry,
    val grid: HomePlanGrid,
    val facingInference: HomePlanFacingInference? = null
)
