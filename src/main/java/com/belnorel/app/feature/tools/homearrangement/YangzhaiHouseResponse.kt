/*
 * Holds one house record decoded with kotlinx.serialization: its location, size, household, shape,
 * facing and main-door bearings (each with a north reference, accuracy and time of measurement),
 * layout items and completion state, plus a derived flag for local example records.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

/**
 * Properties defaulting to null may be absent from the input; the others have no default, so
 * decoding fails when one is missing.
 */
@Serializable
data class YangzhaiHouseResponse(
    val id: String,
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
    val completionPercent: Int,
    val missingFields: List<String>,
    val primary: Boolean,
    val createdAt: String? = null,
    val updatedAt: String? = null
) {
    /**
     * Recomputed from the id on each read and not serialized, since it has no backing field; for
     * example, "preview-house-1" gives true and "house-1" gives false.
     */
    val isLocalExample: Boolean
        get() = id.startsWith("preview-house-")
}
