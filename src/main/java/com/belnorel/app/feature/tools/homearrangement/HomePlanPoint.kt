/*
 * Serializable pair of double coordinates marking a position on a plan.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

@Serializable
data class HomePlanPoint(
    val x: Double,
    val y: Double
)
