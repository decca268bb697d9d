/*
 * Enumerates the kinds of sensor failure passed to a compass listener.
 */
package com.belnorel.app.feature.tools.directioncompass

enum class CompassSensorFailure {
    Denied,
    HeadingFailure,
    Other,
}
