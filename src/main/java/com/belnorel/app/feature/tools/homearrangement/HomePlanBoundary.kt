/*
 * Holds one serializable plan outline: an ordered point list plus its id, confidence, source and
 * annex flag.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

@Serializable
data class HomePlanBoundary(
    val id: String,
    val points: List<HomePlanPoint>,
    val confidence: Double,
    val source: String,
    val annexIncluded: Boolean,
)
