/*
 * Describes one serializable edit to a home plan, named by op and carrying optional targets,
 * values or plan elements.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

/**
 * Every field except op defaults to null, so decoded input may omit any of them.
 */
@Serializable
data class HomePlanPatchOperation(
    val op: String,
    val targetId: String? = null,
    val targetIds: List<String>? = null,
    val text: String? = null,
    val kind: String? = null,
    val degrees: Double? = null,
    val areaM2: Double? = null,
    val annexIncluded: Boolean? = null,
    val polygon: List<HomePlanPoint>? = null,
    val room: HomePlanRoom? = null,
    val rooms: List<HomePlanRoom>? = null,
    val opening: HomePlanOpening? = null,
    val fixture: HomePlanFixture? = null,
)
