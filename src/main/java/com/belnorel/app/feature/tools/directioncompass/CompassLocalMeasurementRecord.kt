/*
 * Describes one saved compass reading as a serializable value. Its creation time is encoded
 * through CompassReferenceDateSerializer, and CompassLocalMeasurementStore keeps lists of these
 * records.
 */
package com.belnorel.app.feature.tools.directioncompass

import java.time.Instant
import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
data class CompassLocalMeasurementRecord(
    val id: String,
    val targetCode: String,
    val note: String,
    val heading: Double,
    val northReference: CompassNorthReference,
    val accuracy: Double? = null,
    val mountainName: String,
    val oppositeMountainName: String,
    @Serializable(with = CompassReferenceDateSerializer::class)
    val createdAt: Instant,
) {
    companion object {
        /**
         * Random UUID in upper case; the store matches records by this exact string.
         */
        fun newId(): String = UUID.randomUUID().toString().uppercase()
    }
}
