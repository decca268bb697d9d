/*
 * Three states for whether location access is undetermined, denied or granted.
 */
package com.belnorel.app.feature.tools.directioncompass

enum class CompassLocationAuthorization {
    NotDetermined,
    Denied,
    Authorized,
}
