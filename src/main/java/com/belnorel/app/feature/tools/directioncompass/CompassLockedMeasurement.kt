/*
 * Bundles one compass reading's heading, north reference, optional accuracy, direction, mountains,
 * level label, dial rotation and creation time into a single value.
 */
package com.belnorel.app.feature.tools.directioncompass

import java.time.Instant

/**
 * As a data class, equality compares every field including createdAt, so two otherwise identical
 * readings taken at different instants are unequal.
 */
data class CompassLockedMeasurement(
    val targetCode: String,
    val heading: Double,
    val northReference: CompassNorthReference,
    val accuracy: Double?,
    val direction: CompassDirection,
    val mountain: CompassMountain,
    val oppositeMountain: CompassMountain,
    val levelLabel: String,
    val dialRotation: Double,
    val createdAt: Instant
)
