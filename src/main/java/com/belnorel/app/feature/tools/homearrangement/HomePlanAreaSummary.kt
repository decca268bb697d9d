/*
 * Holds area figures read from a home floor plan, kotlinx-serializable, with a derived display
 * label for where the recommended area came from.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

@Serializable
data class HomePlanAreaSummary(
    val explicitTotalM2: Double? = null,
    val explicitTotalType: String? = null,
    val labeledRoomsTotalM2: Double? = null,
    val labeledRoomCount: Int,
    val recognizedRoomCount: Int,
    val allRecognizedRoomsLabeled: Boolean,
    val recommendedAreaM2: Double? = null,
    val recommendedSource: String? = null,
    val confidence: Double
) {
    /**
     * Chooses by recommendedSource, then explicitTotalType for "explicitTotal"; a null or
     * unrecognized source falls through to the last generic label.
     */
    val sourceTitle: String
        get() = when (recommendedSource) {
            "explicitTotal" -> when (explicitTotalType) {
                "buildingArea" -> "图示建筑面积"
                "interiorArea" -> "图示套内面积"
                else -> "图示房屋面积"
            }
            "completeRoomSum" -> "图示区域面积合计"
            else -> "户型图面积"
        }
}
