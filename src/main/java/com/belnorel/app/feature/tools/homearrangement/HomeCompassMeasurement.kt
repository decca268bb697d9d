/*
 * Immutable value for one stored compass reading, with optional accuracy and an Instant timestamp.
 */
package com.belnorel.app.feature.tools.homearrangement

import java.time.Instant

data class HomeCompassMeasurement(
    val id: String,
    val targetCode: String,
    val heading: Double,
    val northReference: String,
    val accuracy: Double?,
    val createdAt: Instant,
)
