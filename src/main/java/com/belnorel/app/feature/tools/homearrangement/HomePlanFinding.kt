/*
 * Serializable record of one home plan finding, with an optional direction sector and lists of
 * affected room ids and evidence.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

@Serializable
data class HomePlanFinding(
    val code: String,
    val category: String,
    val severity: String,
    val title: String,
    val summary: String,
    val sector: HomeDirection? = null,
    val roomIds: List<String>,
    val evidence: List<String>,
    val adjustmentLevel: String,
) {
    /**
     * Has no backing field, so it is not serialized; it mirrors code, so findings sharing a code
     * share an id.
     */
    val id: String
        get() = code
}
