/*
 * Serializable result holding a coverage ratio, a status string, and lists of room ids, kinds and
 * evidence.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

@Serializable
data class HomeCenterFinding(
    val coverageRatio: Double,
    val status: String,
    val roomIds: List<String>,
    val roomKinds: List<String>,
    val evidence: List<String>,
)
