/*
 * Serializable payload with one integer field, encoded by kotlinx.serialization under the name
 * totalCount.
 */
package com.belnorel.app.feature.tools.naming

import kotlinx.serialization.Serializable

@Serializable
data class ToolNamingUnlockFreePreviewRequest(
    val totalCount: Int
)
