/*
 * Serializable insight for one fortune dimension; every field except dimension may be absent and
 * defaults to null.
 */
package com.belnorel.app.core.api

import kotlinx.serialization.Serializable

@Serializable
data class ToolFortuneDimensionInsight(
    val dimension: String,
    val score: Int? = null,
    val level: String? = null,
    val summary: String? = null,
    val basis: List<String>? = null,
    val advice: String? = null
) {
    /**
     * Getter without a backing field, so kotlinx.serialization skips it, and insights with the
     * same dimension share an id.
     */
    val id: String
        get() = dimension
}
