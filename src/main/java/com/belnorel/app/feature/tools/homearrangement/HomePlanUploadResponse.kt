/*
 * Carries upload details for a house file; kotlinx.serialization decodes it, and it holds no
 * logic.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

/**
 * Every property lacks a default, so decoding fails if any field is missing from the input.
 */
@Serializable
data class HomePlanUploadResponse(
    val uploadId: String,
    val houseId: String,
    val fileName: String,
    val contentType: String,
    val sizeBytes: Int,
    val status: String,
    val expiresAt: String
)
