/*
 * Holds one particle's fixed seed position, speed and phase.
 */
package com.belnorel.app.feature.biography.ink

internal class ParticleSeed(
    val seedX: Double,
    val seedY: Double,
    val speed: Double,
    val phase: Double
)
