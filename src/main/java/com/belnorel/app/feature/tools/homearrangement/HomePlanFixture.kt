/*
 * Serializable record of one fixture anchored at a plan point, optionally linked to a room.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

/**
 * Only roomId has a default, so decoded input may omit it and get null.
 */
@Serializable
data class HomePlanFixture(
    val id: String,
    val kind: String,
    val anchor: HomePlanPoint,
    val roomId: String? = null,
    val confidence: Double,
    val source: String,
    val userCorrected: Boolean,
)
