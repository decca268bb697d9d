/*
 * Holds one compass reading: nullable heading and accuracy, the north reference in use beside the
 * one requested, a status and an optional message.
 */
package com.belnorel.app.feature.tools.directioncompass

data class CompassHeadingSnapshot(
    val heading: Double?,
    val accuracy: Double?,
    val northReference: CompassNorthReference,
    val requestedNorthReference: CompassNorthReference,
    val status: CompassHeadingStatus,
    val message: String?,
    val isAvailable: Boolean
) {
    companion object {
        /**
         * Default before any reading: no heading, Magnetic for both references, Idle status, and
         * isAvailable false.
         */
        val idle = CompassHeadingSnapshot(
            heading = null,
            accuracy = null,
            northReference = CompassNorthReference.Magnetic,
            requestedNorthReference = CompassNorthReference.Magnetic,
            status = CompassHeadingStatus.Idle,
            message = null,
            isAvailable = false
        )
    }
}
