/*
 * Draws a small set of line icons, chosen by name, onto a Compose Canvas. Their coordinates are
 * laid out on a 24-by-24 grid and scaled to the canvas at draw time. TodaySymbol sizes the canvas,
 * derives one grid unit from its shorter side and hands off to drawSymbol, which builds shapes
 * through the scaled helpers at the bottom of the file. Every position, radius, size and stroke
 * width is multiplied by that unit, so an icon grows with its canvas. Nothing is kept between
 * draws.
 */
package com.belnorel.app.feature.today.support

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp

/**
 * Symboles dessines sur un Canvas Compose, sur une grille de 24 unites,
 * sans assets XML ou SVG. Un nom inconnu dessine un simple cercle.
 */
@Composable
fun TodaySymbol(
    name: String,
    size: Dp,
    color: Color,
    modifier: Modifier = Modifier,
    strokeUnits: Float = 1.0f,
) {
    Canvas(modifier = modifier.size(size)) {
        // Using the shorter side keeps the whole grid visible if the canvas ends up non-square: a
        // 48x36 px canvas gives unit 1.5, so the grid fills a 36x36 square from the top-left
        // corner.
        val unit = this.size.minDimension / 24f
        drawSymbol(name, unit, color, strokeUnits)
    }
}

private fun DrawScope.drawSymbol(name: String, unit: Float, color: Color, strokeUnits: Float) {
    // Shared outline style, with a width measured in grid units: strokeUnits 1.0 on a 48 px canvas
    // (unit 2) draws 2 px lines.
    val stroke = Stroke(width = unit * strokeUnits, cap = StrokeCap.Round, join = StrokeJoin.Round)
    // Names must match exactly, including case; any other string, empty included, falls to the
    // else branch and draws an outlined circle of radius 8 units.
    when (name) {
        "checkmark" -> drawPath(
            buildPath {
                // The checkmark ignores strokeUnits and always uses its own 2.4-unit width.
                moveScaled(unit, 5f, 12.5f); lineScaled(unit, 10f, 17.5f); lineScaled(unit, 19f, 6.5f)
            },
            color = color,
            style = Stroke(width = unit * 2.4f, cap = StrokeCap.Round, join = StrokeJoin.Round),
        )
        "book.closed" -> {
            // The rectangle runs from (5.5, 3.5) to (18.5, 20.5); the spine line drawn next spans
            // the same height at x = 9.
            drawRoundRect(color, topLeft = scaledOffset(unit, 5.5f, 3.5f), size = androidx.compose.ui.geometry.Size(unit * 13f, unit * 17f), cornerRadius = CornerRadius(unit * 1.8f), style = stroke)
            drawPath(buildPath { moveScaled(unit, 9f, 3.5f); lineScaled(unit, 9f, 20.5f) }, color, style = stroke)
        }
        "face.smiling" -> {
            drawCircle(color, radius = unit * 8.5f, center = scaledOffset(unit, 12f, 12f), style = stroke)
            // No style is passed, so the eyes are filled dots rather than outlines.
            drawCircle(color, radius = unit * 0.8f, center = scaledOffset(unit, 9f, 10f))
            drawCircle(color, radius = unit * 0.8f, center = scaledOffset(unit, 15f, 10f))
            // The control point at y = 18 lies below both ends at y = 14, so the curve bows
            // downward into a smile.
            drawPath(buildPath { moveScaled(unit, 8.5f, 14f); quadScaled(unit, 12f, 18f, 15.5f, 14f) }, color, style = stroke)
        }
        "leaf" -> {
            // Two cubics go out to (19, 5) and back to the start, and close() seals the outline;
            // the next path is a straight vein through it.
            drawPath(
                buildPath { moveScaled(unit, 5f, 19f); cubicScaled(unit, 5f, 10f, 10f, 5f, 19f, 5f); cubicScaled(unit, 19f, 14f, 14f, 19f, 5f, 19f); close() },
                color,
                style = stroke,
            )
            drawPath(buildPath { moveScaled(unit, 5f, 19f); lineScaled(unit, 14f, 10f) }, color, style = stroke)
        }
        "moon.stars" -> {
            // The outer curve runs from the top tip down to (18.5, 18.8), and the third cubic
            // returns along the inner edge to the start, which shapes the crescent.
            drawPath(
                buildPath { moveScaled(unit, 15f, 4.5f); cubicScaled(unit, 10f, 5.5f, 7f, 10f, 8.2f, 14.5f); cubicScaled(unit, 9.4f, 19f, 14f, 21f, 18.5f, 18.8f); cubicScaled(unit, 14f, 17.5f, 12f, 12f, 15f, 4.5f); close() },
                color,
                style = stroke,
            )
            drawCircle(color, radius = unit * 0.8f, center = scaledOffset(unit, 18.5f, 7f))
            drawCircle(color, radius = unit * 0.6f, center = scaledOffset(unit, 20.5f, 11f))
        }
        "house" -> {
            // Two moveTo calls inside one Path give two open subpaths: a roof polyline and three
            // wall lines. The walls start at y = 10, below the roof line.
            drawPath(buildPath {
                moveScaled(unit, 3.5f, 11.5f); lineScaled(unit, 12f, 4f); lineScaled(unit, 20.5f, 11.5f)
                moveScaled(unit, 6f, 10f); lineScaled(unit, 6f, 20f); lineScaled(unit, 18f, 20f); lineScaled(unit, 18f, 10f)
            }, color, style = stroke)
            // This door path leaves its bottom edge open against the floor line at y = 20.
            drawPath(buildPath { moveScaled(unit, 10f, 20f); lineScaled(unit, 10f, 14f); lineScaled(unit, 14f, 14f); lineScaled(unit, 14f, 20f) }, color, style = stroke)
        }
        "person.crop.circle" -> {
            drawCircle(color, radius = unit * 9f, center = scaledOffset(unit, 12f, 12f), style = stroke)
            drawCircle(color, radius = unit * 2.6f, center = scaledOffset(unit, 12f, 10f), style = stroke)
            // Shoulders are a single open cubic under the head circle, inside the radius-9 ring.
            drawPath(buildPath { moveScaled(unit, 6.5f, 18f); cubicScaled(unit, 8f, 14.5f, 16f, 14.5f, 17.5f, 18f) }, color, style = stroke)
        }
        "person.2" -> {
            drawCircle(color, radius = unit * 2.6f, center = scaledOffset(unit, 9f, 8f), style = stroke)
            drawPath(buildPath { moveScaled(unit, 3.5f, 19f); cubicScaled(unit, 3.5f, 14f, 14.5f, 14f, 14.5f, 19f) }, color, style = stroke)
            drawCircle(color, radius = unit * 2.2f, center = scaledOffset(unit, 16.5f, 9f), style = stroke)
            // The second figure shows only a partial shoulder curve, starting at x = 16 to the
            // right of the first figure.
            drawPath(buildPath { moveScaled(unit, 16f, 14f); cubicScaled(unit, 19f, 13.5f, 21f, 15.5f, 21f, 18.5f) }, color, style = stroke)
        }
        "person.3" -> {
            drawCircle(color, radius = unit * 2.4f, center = scaledOffset(unit, 12f, 7f), style = stroke)
            drawPath(buildPath { moveScaled(unit, 7f, 18f); cubicScaled(unit, 7f, 12f, 17f, 12f, 17f, 18f) }, color, style = stroke)
            drawCircle(color, radius = unit * 1.8f, center = scaledOffset(unit, 5.5f, 10f), style = stroke)
            drawCircle(color, radius = unit * 1.8f, center = scaledOffset(unit, 18.5f, 10f), style = stroke)
        }
        "calendar" -> {
            drawRoundRect(color, topLeft = scaledOffset(unit, 4f, 5.5f), size = androidx.compose.ui.geometry.Size(unit * 16f, unit * 14.5f), cornerRadius = CornerRadius(unit * 2.5f), style = stroke)
            // The moveTo calls split this path into three separate strokes: a divider across the
            // box and two binding tabs rising above its top edge at y = 5.5.
            drawPath(buildPath { moveScaled(unit, 4f, 10f); lineScaled(unit, 20f, 10f); moveScaled(unit, 8.5f, 3.5f); lineScaled(unit, 8.5f, 7f); moveScaled(unit, 15.5f, 3.5f); lineScaled(unit, 15.5f, 7f) }, color, style = stroke)
        }
        "text.quote" -> {
            drawPath(buildPath {
                moveScaled(unit, 4f, 7f); lineScaled(unit, 14f, 7f)
                moveScaled(unit, 4f, 12f); lineScaled(unit, 20f, 12f)
                moveScaled(unit, 4f, 17f); lineScaled(unit, 16f, 17f)
            }, color, style = stroke)
        }
        "play.fill" -> drawPath(buildPath { moveScaled(unit, 8f, 5f); lineScaled(unit, 19f, 12f); lineScaled(unit, 8f, 19f); close() }, color)
        "figure.mind.and.body" -> {
            drawCircle(color, radius = unit * 1.8f, center = scaledOffset(unit, 12f, 5f), style = stroke)
            drawPath(buildPath {
                moveScaled(unit, 12f, 8.5f); lineScaled(unit, 12f, 14f)
                // The arms are a shallow quadratic arc whose control point at y = 9 lifts their
                // middle above both ends at y = 11.
                moveScaled(unit, 6f, 11f); quadScaled(unit, 12f, 9f, 18f, 11f)
                moveScaled(unit, 12f, 14f); lineScaled(unit, 8f, 20f)
                moveScaled(unit, 12f, 14f); lineScaled(unit, 16f, 20f)
            }, color, style = stroke)
        }
        "location.north.line" -> {
            // The arrowhead is closed, so its notch at (12, 11.5) is stroked too; the short tick
            // below it is a separate path.
            drawPath(buildPath { moveScaled(unit, 12f, 3.5f); lineScaled(unit, 17f, 14f); lineScaled(unit, 12f, 11.5f); lineScaled(unit, 7f, 14f); close() }, color, style = stroke)
            drawPath(buildPath { moveScaled(unit, 12f, 17f); lineScaled(unit, 12f, 20.5f) }, color, style = stroke)
        }
        else -> drawCircle(color, radius = unit * 8f, center = scaledOffset(unit, 12f, 12f), style = stroke)
    }
}

/**
 * Converts a grid point to pixels, for example (12, 12) at unit 2 becomes (24, 24).
 */
private fun scaledOffset(unit: Float, x: Float, y: Float) = Offset(x * unit, y * unit)

/**
 * Each call returns a new Path, so no path is shared between symbols or draws.
 */
private fun buildPath(block: Path.() -> Unit): Path = Path().apply(block)

private fun Path.moveScaled(unit: Float, x: Float, y: Float) = moveTo(x * unit, y * unit)

private fun Path.lineScaled(unit: Float, x: Float, y: Float) = lineTo(x * unit, y * unit)

/**
 * Control points are scaled along with end points, which keeps curve shapes the same at any size.
 */
private fun Path.quadScaled(unit: Float, x1: Float, y1: Float, x2: Float, y2: Float) =
    quadraticTo(x1 * unit, y1 * unit, x2 * unit, y2 * unit)

/**
 * Takes two control points and then the end point, all in grid units.
 */
private fun Path.cubicScaled(
    unit: Float,
    x1: Float,
    y1: Float,
    x2: Float,
    y2: Float,
    x3: Float,
    y3: Float,
) = cubicTo(x1 * unit, y1 * unit, x2 * unit, y2 * unit, x3 * unit, y3 * unit)
