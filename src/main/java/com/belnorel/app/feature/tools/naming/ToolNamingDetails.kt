/*
 * Holds two character meanings and a summary, each empty by default, serialized by
 * ToolNamingDetailsSerializer.
 */
package com.belnorel.app.feature.tools.naming

import kotlinx.serialization.Serializable

@Serializable(with = ToolNamingDetailsSerializer::class)
data class ToolNamingDetails(
    val char1Meaning: String = "",
    val char2Meaning: String = "",
    val summary: String = ""
)
