/*
 * Serializable request pairing an expected plan revision with a source-image retention value.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

@Serializable
data class HomePlanConfirmRequest(
    val expectedRevision: Int,
    val sourceImageRetention: String
)
