/*
 * Serializable request bundling a base revision number with a list of patch operations.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

@Serializable
data class HomePlanPatchDraftRequest(
    val baseRevision: Int,
    val operations: List<HomePlanPatchOperation>,
)
