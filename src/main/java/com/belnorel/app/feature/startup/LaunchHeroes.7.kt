package com.belnorel.app.feature.startup

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp

// Draws the chosen mine symbol in the given colour on a square canvas of the given size.
@Composable
private fun MineSymbolIcon(symbol: MineSymbol, color: Color, iconSize: Dp) {
    val lineCap = StrokeCap.Round
    val lineJoin = StrokeJoin.Round

    Canvas(modifier = Modifier.size(iconSize)) {
        // Only the width is read because Modifier.size makes the canvas square, and every
        // coordinate below is a fraction of s, so each symbol scales with iconSize. At s = 48 px
        // the stroke is about 4.1 px.
        val s = size.width
        val stroke = s * 0.085f
        val mirrored = Stroke(stroke, cap = lineCap, join = lineJoin)
        when (symbol) {
            MineSymbol.PersonCropCircle -> {
                drawCircle(color = color, radius = s * 0.47f, style = mirrored)
                drawCircle(
                    color = color,
                    radius = s * 0.15f,
                    center = Offset(s * 0.5f, s * 0.4f),
                    style = mirrored,
                )
                val body = Path().apply {
                    // The rect runs to 1.10s, below the canvas, but only the 200° to 340° arc is
                    // drawn, which is the upper part of the ellipse. forceMoveTo starts a new
                    // contour at the arc, so no line joins it from the path origin.
                    arcTo(
                        rect = Rect(left = s * 0.24f, top = s * 0.58f, right = s * 0.76f, bottom = s * 1.10f),
                        startAngleDegrees = 200f,
                        sweepAngleDegrees = 140f,
                        forceMoveTo = true,
                    )
                }
                drawPath(path = body, color = color, style = mirrored)
            }
            MineSymbol.Calendar -> {
                val left = s * 0.06f
                val top = s * 0.14f
                val right = s * 0.94f
                val bottom = s * 0.92f
                val radius = s * 0.14f
                drawRoundRect(
                    color = color,
                    topLeft = Offset(left, top),
                    size = androidx.compose.ui.geometry.Size(right - left, bottom - top),
                    cornerRadius = androidx.compose.ui.geometry.CornerRadius(radius),
                    style = mirrored,
                )
                drawLine(
                    color = color,
                    start = Offset(left, s * 0.4f),
                    end = Offset(right, s * 0.4f),
                    strokeWidth = stroke,
                    cap = lineCap,
                )
                // The two ring lines run from 0.04s to 0.24s, so they cross the box's top edge at
                // 0.14s.
                drawLine(
                    color = color,
                    start = Offset(s * 0.3f, s * 0.04f),
                    end = Offset(s * 0.3f, s * 0.24f),
                    strokeWidth = stroke,
                    cap = lineCap,
                )
                drawLine(
                    color = color,
                    start = Offset(s * 0.7f, s * 0.04f),
                    end = Offset(s * 0.7f, s * 0.24f),
                    strokeWidth = stroke,
                    cap = lineCap,
                )
            }
            MineSymbol.MoonStars -> {
                val moon = Path().apply {
                    moveTo(s * 0.62f, s * 0.08f)
                    cubicTo(s * 0.20f, s * 0.14f, s * 0.04f, s * 0.60f, s * 0.34f, s * 0.84f)
                    cubicTo(s * 0.54f, s * 1.00f, s * 0.84f, s * 0.90f, s * 0.92f, s * 0.66f)
                    // This curve ends back at the starting point (0.62s, 0.08s), so the outer and
                    // inner curves close into one crescent outline.
                    cubicTo(s * 0.58f, s * 0.74f, s * 0.42f, s * 0.36f, s * 0.62f, s * 0.08f)
                }
                drawPath(path = moon, color = color, style = mirrored)
                // No style is passed, so this dot is filled rather than stroked.
                drawCircle(color = color, radius = s * 0.045f, center = Offset(s * 0.80f, s * 0.22f))
            }
            MineSymbol.Headphones -> {
                val band = Path().apply {
                    // Starting at 180° with a 180° sweep draws the upper half of the circle
                    // centred at 0.52s.
                    arcTo(
                        rect = Rect(left = s * 0.10f, top = s * 0.12f, right = s * 0.90f, bottom = s * 0.92f),
                        startAngleDegrees = 180f,
                        sweepAngleDegrees = 180f,
                        forceMoveTo = true,
                    )
                }
                drawPath(path = band, color = color, style = mirrored)
                drawRoundRect(
                    color = color,
                    topLeft = Offset(s * 0.06f, s * 0.54f),
                    size = androidx.compose.ui.geometry.Size(s * 0.20f, s * 0.34f),
                    cornerRadius = androidx.compose.ui.geometry.CornerRadius(s * 0.08f),
                    style = mirrored,
                )
                // This mirrors the left cup: 0.74s + 0.20s = 0.94s, which is 0.06s from the right
                // edge.
                drawRoundRect(
                    color = color,
                    topLeft = Offset(s * 0.74f, s * 0.54f),
                    size = androidx.compose.ui.geometry.Size(s * 0.20f, s * 0.34f),
                    cornerRadius = androidx.compose.ui.geometry.CornerRadius(s * 0.08f),
                    style = mirrored,
                )
            }
        }
    }
}
