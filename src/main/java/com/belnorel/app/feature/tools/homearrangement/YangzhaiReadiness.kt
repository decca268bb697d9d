/*
 * Serializable result holding a level string, the missing field names and a message.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

@Serializable
data class YangzhaiReadiness(
    val level: String,
    val missingFields: List<String>,
    val message: String
)
