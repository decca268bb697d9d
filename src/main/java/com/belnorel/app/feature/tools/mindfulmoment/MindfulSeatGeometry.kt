/*
 * Derives seat-scene positions and sizes from a biography scene layout. Window, height and horizon
 * are read once at construction, and each getter scales them, offsetting vertical positions from
 * the horizon.
 */
package com.belnorel.app.feature.tools.mindfulmoment

import androidx.compose.ui.geometry.Offset

import com.belnorel.app.feature.biography.ink.BiographySceneLayout

import kotlin.math.max

internal class MindfulSeatGeometry(layout: BiographySceneLayout) {
    val window = layout.window
    val height = layout.height
    val horizon = layout.horizonY
    val cushionCenter get() = Offset(window * 0.4f, horizon + height * 0.19f)
    val cushionWidth get() = window * 0.26f
    val incenseBase get() = Offset(window * 0.19f, horizon + height * 0.228f)
    /**
     * This is 17% of height but never below 54, so a height of 200 gives 34 and 54 is used.
     */
    val incenseHeight get() = max(height * 0.17f, 54f)
    val waterTop get() = horizon + height * 0.245f
    val cameraShift get() = window * 0.05f
}
