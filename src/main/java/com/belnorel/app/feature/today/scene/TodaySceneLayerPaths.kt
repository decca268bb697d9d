package com.belnorel.app.feature.today.scene

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path

// Path helpers shared by the layer drawers.

internal fun ellipseIn(x: Float, y: Float, w: Float, h: Float): Path =
    inkEllipsePath(x + w / 2f, y + h / 2f, w / 2f, h / 2f)

/**
 * Unlike ellipseIn, this takes the centre rather than the top-left corner, with r as both radii.
 */
internal fun circleAt(p: Offset, r: Float): Path =
    inkEllipsePath(p.x, p.y, r, r)

// The same colour with its alpha set to a, clamped to 0..1.
internal fun op(color: Color, a: Double): Color =
    color.copy(alpha = a.toFloat().coerceIn(0f, 1f))
