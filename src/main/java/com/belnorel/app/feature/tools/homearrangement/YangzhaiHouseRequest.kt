/*
 * Holds one home's description as a serializable data class: location, building facts, facing and
 * main-door headings with their north references, linked resident profile ids and layout items.
 * Optional fields default to null, so a decoder accepts input that leaves them out.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

@Serializable
data class YangzhaiHouseRequest(
    val name: String,
    val residenceType: HomeResidenceType,
    val provinceName: String,
    val cityName: String,
    val builtYear: Int? = null,
    val lastRenovationYear: Int? = null,
    val floorNumber: Int? = null,
    val totalFloors: Int? = null,
    val areaM2: Double? = null,
    val bedroomCount: Int,
    val residentCount: Int,
    val layoutShape: HomeLayoutShape,
    val facingDegrees: Double? = null,
    val facingSector: HomeDirection,
    val mainDoorDegrees: Double? = null,
    val mainDoorSector: HomeDirection,
    val mainDoorNorthReference: HeadingReference,
    val mainDoorHeadingAccuracyDegrees: Double? = null,
    val mainDoorHeadingMeasuredAt: String? = null,
    val northReference: HeadingReference,
    val headingAccuracyDegrees: Double? = null,
    val headingMeasuredAt: String? = null,
    val residentProfileIds: List<String>,
    val layoutItems: List<HomeLayoutItem>,
    val primary: Boolean,
)
