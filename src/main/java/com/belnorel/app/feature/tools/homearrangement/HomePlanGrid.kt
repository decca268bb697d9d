/*
 * Serializable plan grid holding its sectors, a coordinate basis string and an optional
 * northDegrees.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

@Serializable
data class HomePlanGrid(
    val northDegrees: Double? = null,
    val sectors: List<HomePlanGridSector>,
    val coordinateBasis: String,
)
