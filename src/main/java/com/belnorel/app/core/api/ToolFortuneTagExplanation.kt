/*
 * Serializable explanation of one tag, where only tag is required.
 */
package com.belnorel.app.core.api

import kotlinx.serialization.Serializable

@Serializable
data class ToolFortuneTagExplanation(
    val tag: String,
    val explanation: String? = null,
    val basis: List<String>? = null,
) {
    /**
     * A getter with no backing field, so kotlinx serialization neither writes nor reads id.
     */
    val id: String
        get() = tag
}
