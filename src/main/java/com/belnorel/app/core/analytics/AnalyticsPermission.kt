/*
 * Maps each reported device permission to the snake_case string used in analytics.
 */
package com.belnorel.app.core.analytics

enum class AnalyticsPermission(val rawValue: String) {
    notification("notification"),
    locationWhenInUse("location_when_in_use"),
    photoLibrary("photo_library"),
    camera("camera"),
}
