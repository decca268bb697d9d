/*
 * Serializable famous line pairing its text with an explanation, primary flag and order.
 */
package com.belnorel.app.feature.tools.poetry

import kotlinx.serialization.Serializable

@Serializable
data class PoetryStrapiFamousLineDTO(
    val text: String,
    val explanation: String,
    val isPrimary: Boolean,
    val order: Int
)
