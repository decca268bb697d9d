/*
 * Holds a home plan's geometry as one immutable value that kotlinx.serialization can encode and
 * decode.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

/**
 * Nothing here checks that selectedBoundary is one of boundaryCandidates, and input without
 * areaSummary decodes with it set to null.
 */
@Serializable
data class HomePlanGeometry(
    val source: HomePlanSource,
    val boundaryCandidates: List<HomePlanBoundary>,
    val selectedBoundary: HomePlanBoundary,
    val north: HomePlanNorth,
    val rooms: List<HomePlanRoom>,
    val openings: List<HomePlanOpening>,
    val fixtures: List<HomePlanFixture>,
    val areaSummary: HomePlanAreaSummary? = null,
    val warnings: List<String>
)
