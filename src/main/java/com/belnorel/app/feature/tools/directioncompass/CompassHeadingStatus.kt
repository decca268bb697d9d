/*
 * Enumerates the compass heading states; kotlinx.serialization writes each one under its
 * @SerialName string rather than the constant name.
 */
package com.belnorel.app.feature.tools.directioncompass

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class CompassHeadingStatus {
    @SerialName("idle") Idle,
    @SerialName("starting") Starting,
    @SerialName("active") Active,
    @SerialName("needsCalibration") NeedsCalibration,
    @SerialName("authorizationRequired") AuthorizationRequired,
    @SerialName("permissionDenied") PermissionDenied,
    @SerialName("trueNorthUnavailable") TrueNorthUnavailable,
    @SerialName("sensorUnavailable") SensorUnavailable,
    @SerialName("error") Error;

    /**
     * True only for Active, NeedsCalibration and TrueNorthUnavailable; every other status,
     * including Starting, returns false.
     */
    fun isOperational(): Boolean = when (this) {
        Active, NeedsCalibration, TrueNorthUnavailable -> true
        else -> false
    }
}
