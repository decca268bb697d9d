/*
 * Stores a serializable draft of a recognized home plan, with its identity and revision metadata,
 * and exposes its geometry fields as a separate HomePlanGeometry.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

/**
 * The generated serializer lets input without areaSummary decode, because it defaults to null.
 */
@Serializable
data class HomePlanDraft(
    val id: String,
    val revision: Int,
    val recognitionVersion: String,
    val source: HomePlanSource,
    val boundaryCandidates: List<HomePlanBoundary>,
    val selectedBoundary: HomePlanBoundary,
    val north: HomePlanNorth,
    val rooms: List<HomePlanRoom>,
    val openings: List<HomePlanOpening>,
    val fixtures: List<HomePlanFixture>,
    val areaSummary: HomePlanAreaSummary? = null,
    val warnings: List<String>,
) {
    /**
     * Built anew on every read, with no backing field, and carries everything except id, revision
     * and recognitionVersion.
     */
    val geometry: HomePlanGeometry
        get() = HomePlanGeometry(
            source = source,
            boundaryCandidates = boundaryCandidates,
            selectedBoundary = selectedBoundary,
            north = north,
            rooms = rooms,
            openings = openings,
            fixtures = fixtures,
            areaSummary = areaSummary,
            warnings = warnings,
        )
}
