/*
 * Wraps heading, location and accelerometer sensors behind availability checks and start and stop
 * calls, and delivers readings through one settable Listener. Heading callbacks carry a magnetic
 * heading, an optional true heading and an accuracy, and failures arrive as CompassSensorFailure
 * values.
 */
package com.belnorel.app.feature.tools.directioncompass

interface CompassSensorPlatform {
    interface Listener {
        fun onHeading(magneticHeading: Double, trueHeading: Double?, accuracy: Double)
        fun onAuthorizationChanged()
        fun onAcceleration(x: Double, y: Double, z: Double)
        fun onFailure(failure: CompassSensorFailure)
    }

    var listener: Listener?
    val authorization: CompassLocationAuthorization
    fun headingAvailable(): Boolean
    fun locationServicesEnabled(): Boolean
    fun requestLocationAuthorization()
    fun startHeadingUpdates()
    fun stopHeadingUpdates()
    fun requestLocation()
    fun stopLocationUpdates()
    fun accelerometerAvailable(): Boolean
    fun startAccelerometer()
    fun stopAccelerometer()
    fun uptimeSeconds(): Double
}
