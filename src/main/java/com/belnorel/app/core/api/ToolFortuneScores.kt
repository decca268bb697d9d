/*
 * Serializable set of four optional integer scores, each null unless supplied.
 */
package com.belnorel.app.core.api

import kotlinx.serialization.Serializable

@Serializable
data class ToolFortuneScores(
    val relationship: Int? = null,
    val wealth: Int? = null,
    val health: Int? = null,
    val career: Int? = null,
)
