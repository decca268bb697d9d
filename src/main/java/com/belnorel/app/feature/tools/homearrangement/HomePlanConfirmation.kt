/*
 * Serializable confirmation result for a house plan, holding version and status strings alongside
 * its HomePlanGrid.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

@Serializable
data class HomePlanConfirmation(
    val houseId: String,
    val planVersion: Int,
    val status: String,
    val confirmedAt: String,
    val rulesVersion: String,
    val analysisStatus: String,
    val grid: HomePlanGrid
)
