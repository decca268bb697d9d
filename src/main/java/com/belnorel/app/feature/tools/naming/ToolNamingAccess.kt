/*
 * Holds optional counts and unlock flags for the naming tool's access state; every field defaults
 * to null.
 */
package com.belnorel.app.feature.tools.naming

import kotlinx.serialization.Serializable

@Serializable
data class ToolNamingAccess(
    val visibleCount: Int? = null,
    val totalCount: Int? = null,
    val freeUnlockAvailable: Boolean? = null,
    val freeUnlockMax: Int? = null,
    val creditConsumed: Boolean? = null,
)
