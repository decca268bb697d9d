/*
 * Serializable holder of four optional lucky attributes, each null when absent.
 */
package com.belnorel.app.core.api

import kotlinx.serialization.Serializable

@Serializable
data class ToolLuckyInfo(
    val luckyNumber: Int? = null,
    val luckyDirection: String? = null,
    val luckyTimeRange: String? = null,
    val luckyColor: String? = null
)
