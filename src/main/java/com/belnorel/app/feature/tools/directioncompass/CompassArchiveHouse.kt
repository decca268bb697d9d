/*
 * Holds one saved house record with facing and main-door bearings, each as an optional degree
 * value, a required sector and a north reference, plus a primary flag, serializable through
 * kotlinx.serialization.
 */
package com.belnorel.app.feature.tools.directioncompass

import kotlinx.serialization.Serializable

@Serializable
data class CompassArchiveHouse(
    val id: String,
    val name: String,
    val residenceType: CompassArchiveResidenceType,
    val cityName: String,
    val facingDegrees: Double? = null,
    val facingSector: CompassArchiveDirection,
    val mainDoorDegrees: Double? = null,
    val mainDoorSector: CompassArchiveDirection,
    val mainDoorNorthReference: CompassArchiveHeadingReference,
    val mainDoorHeadingMeasuredAt: String? = null,
    val northReference: CompassArchiveHeadingReference,
    val headingMeasuredAt: String? = null,
    val primary: Boolean
) {
    /**
     * Computed from the id prefix on each read and has no backing field, so it is left out of
     * serialized data; for example, an id of "preview-house-1" gives true.
     */
    val isLocalExample: Boolean
        get() = id.startsWith("preview-house-")
}
