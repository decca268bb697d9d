package com.belnorel.app.feature.today.scene

import androidx.compose.ui.graphics.Color

/**
 * The scene's lighting: glow, fog, cloud, rays, sun, sky and ground values.
 */
data class TodaySceneLook(
    val glowIntensity: Double,
    val fogAlpha: Double,
    val fogColor: Color,
    val cloudAlpha: Double,
    val cloudColor: Color,
    val raysAlpha: Double,
    val sunTint: Color,
    val sunAlpha: Double,
    val skyTop: Color,
    val groundTop: Color,
)
