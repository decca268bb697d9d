/*
 * Draws a fixed set of outline icons with a Compose Canvas: one composable maps each
 * MindTraceSfSymbol case, and another each MindTraceGlyph case, to lines, paths, circles and
 * rounded rectangles given in 24x24 grid coordinates. Both derive a unit as the canvas's smaller
 * side divided by 24 and build a round-capped stroke of strokeScale units, so shape and line
 * weight grow together with iconSize. Private helpers turn grid coordinates into pixel offsets,
 * draw the pencil outline shared by two symbols, and apply a temporary scale around a pivot. Most
 * shapes are stroked; the few small dots are drawn filled.
 */
package com.belnorel.app.feature.mindtrace.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import com.belnorel.app.feature.mindtrace.data.MindTraceGlyph

/**
 * Draws one symbol inside a square of iconSize, added after the caller's modifier. strokeScale is
 * in grid units, so at a 24dp icon the default 1.9 gives a stroke of 1.9dp in pixels, and at 48dp
 * it gives 3.8dp.
 */
@Composable
fun MindTraceSfSymbolIcon(
    symbol: MindTraceSfSymbol,
    iconSize: Dp,
    color: Color,
    strokeScale: Float = 1.9f,
    modifier: Modifier = Modifier
) {
    Canvas(modifier = modifier.size(iconSize)) {
        // Symbols are laid out on a 24x24 grid scaled to the canvas.
        val unit = size.minDimension / 24f
        // Round cap and join keep path corners and line ends soft; drawLine calls below pass only
        // stroke.width and their own round cap, because drawLine takes width and cap as separate
        // arguments.
        val stroke = Stroke(
            width = strokeScale * unit,
            cap = StrokeCap.Round,
            join = StrokeJoin.Round
        )

        when (symbol) {
            MindTraceSfSymbol.plus -> {
                // Two 15-unit strokes crossing at the grid centre (12,12), each inset 4.5 units
                // from the edges.
                drawLine(color, unit.offset(12f, 4.5f), unit.offset(12f, 19.5f), stroke.width, cap = StrokeCap.Round)
                drawLine(color, unit.offset(4.5f, 12f), unit.offset(19.5f, 12f), stroke.width, cap = StrokeCap.Round)
            }
            MindTraceSfSymbol.xmark -> {
                // Diagonals inset 5.5 units from every edge, crossing at the centre.
                drawLine(color, unit.offset(5.5f, 5.5f), unit.offset(18.5f, 18.5f), stroke.width, cap = StrokeCap.Round)
                drawLine(color, unit.offset(18.5f, 5.5f), unit.offset(5.5f, 18.5f), stroke.width, cap = StrokeCap.Round)
            }
            MindTraceSfSymbol.chevronDown -> {
                // The path is left open, so only the two arms are stroked and no base line is
                // drawn; chevronUp below mirrors it by swapping the y values.
                drawPath(
                    Path().apply {
                        moveTo(4.5f * unit, 8.5f * unit)
                        lineTo(12f * unit, 16f * unit)
                        lineTo(19.5f * unit, 8.5f * unit)
                    },
                    color,
                    style = stroke
                )
            }
            MindTraceSfSymbol.chevronUp -> {
                drawPath(
                    Path().apply {
                        moveTo(4.5f * unit, 15.5f * unit)
                        lineTo(12f * unit, 8f * unit)
                        lineTo(19.5f * unit, 15.5f * unit)
                    },
                    color,
                    style = stroke
                )
            }
            MindTraceSfSymbol.pencil -> drawPencil(color, unit, stroke)
            MindTraceSfSymbol.heart -> {
                // Six cubics run from the bottom point (12,20) up the left lobe to the notch at
                // (12,7), over the right lobe and back to the point; close() then lets the round
                // join apply at the tip.
                drawPath(
                    Path().apply {
                        moveTo(12f * unit, 20f * unit)
                        cubicTo(4f * unit, 14.6f * unit, 3f * unit, 10.4f * unit, 3f * unit, 8.4f * unit)
                        cubicTo(3f * unit, 5.6f * unit, 5.2f * unit, 4f * unit, 7.4f * unit, 4f * unit)
                        cubicTo(9.4f * unit, 4f * unit, 11f * unit, 5.2f * unit, 12f * unit, 7f * unit)
                        cubicTo(13f * unit, 5.2f * unit, 14.6f * unit, 4f * unit, 16.6f * unit, 4f * unit)
                        cubicTo(18.8f * unit, 4f * unit, 21f * unit, 5.6f * unit, 21f * unit, 8.4f * unit)
                        cubicTo(21f * unit, 10.4f * unit, 20f * unit, 14.6f * unit, 12f * unit, 20f * unit)
                        close()
                    },
                    color,
                    style = stroke
                )
            }
            MindTraceSfSymbol.bookClosed -> {
                // Cover spans (5,3.5) to (19,20.5); the spine line at x = 8.5 stops 0.3 units
                // inside the top and bottom edges so its round caps stay within the outline.
                drawRoundRect(
                    color = color,
                    topLeft = unit.offset(5f, 3.5f),
                    size = Size(14f * unit, 17f * unit),
                    cornerRadius = CornerRadius(2f * unit),
                    style = stroke
                )
                drawLine(color, unit.offset(8.5f, 3.8f), unit.offset(8.5f, 20.2f), stroke.width, cap = StrokeCap.Round)
            }
            MindTraceSfSymbol.pencilLine -> {
                // The pencil is shrunk to 84% about the top centre (12,0), so it stays
                // horizontally centred but moves up, leaving room for the baseline. For example,
                // its tip (4.5,19.5) lands at (12 + (4.5 - 12) * 0.84, 19.5 * 0.84) = (5.7,
                // 16.38). The canvas scale also thins the stroke, to about 1.9 * 0.84 = 1.6 units.
                withTransformScaled(0.84f, unit) {
                    drawPencil(color, unit, Stroke(width = strokeScale * unit, cap = StrokeCap.Round, join = StrokeJoin.Round))
                }
                // Drawn after the scaled block has returned, so the baseline keeps full size and
                // full stroke width.
                drawLine(color, unit.offset(4f, 21.5f), unit.offset(20f, 21.5f), stroke.width, cap = StrokeCap.Round)
            }
        }
    }
}

/**
 * The receiver is the unit length in pixels; for example, a unit of 2 turns grid point (12,4.5)
 * into Offset(24,9).
 */
private fun Float.offset(x: Float, y: Float) = Offset(x * this, y * this)

/**
 * Saves the canvas, scales by factor about the pixel point (12 units, 0), runs block, then
 * restores in finally so the scale cannot leak into later drawing even if block throws. unit must
 * be the same unit used by the caller's grid.
 */
private fun DrawScope.withTransformScaled(factor: Float, unit: Float, block: DrawScope.() -> Unit) {
    // The size is captured before the block and written back after restore, so later size-based
    // drawing sees the canvas size it had before the block ran.
    val saved = drawContext.size
    drawContext.canvas.save()
    try {
        drawContext.transform.scale(factor, factor, pivot = unit.offset(12f, 0f))
        block()
    } finally {
        drawContext.canvas.restore()
        drawContext.size = saved
    }
}

/**
 * Pencil body from the tip at lower left (4.5,19.5) up to the top right, where two cubics round
 * off the end before close() returns to the tip. The extra line from (14.2,6) to (18,9.8) crosses
 * the body perpendicular to its axis near that rounded end. It is used by pencil directly and by
 * pencilLine under a scale.
 */
private fun DrawScope.drawPencil(
    color: Color,
    unit: Float,
    stroke: Stroke
) {
    drawPath(
        Path().apply {
            moveTo(4.5f * unit, 19.5f * unit)
            lineTo(5.6f * unit, 14.6f * unit)
            lineTo(15.8f * unit, 4.4f * unit)
            cubicTo(16.8f * unit, 3.4f * unit, 18.4f * unit, 3.4f * unit, 19.4f * unit, 4.4f * unit)
            lineTo(19.6f * unit, 4.6f * unit)
            cubicTo(20.6f * unit, 5.6f * unit, 20.6f * unit, 7.2f * unit, 19.6f * unit, 8.2f * unit)
            lineTo(9.4f * unit, 18.4f * unit)
            close()
        },
        color,
        style = stroke
    )
    drawLine(
        color,
        unit.offset(14.2f, 6f),
        unit.offset(18f, 9.8f),
        stroke.width,
        cap = StrokeCap.Round
    )
}

/**
 * Same 24-unit grid and stroke setup as MindTraceSfSymbolIcon, but modifier comes before
 * strokeScale here, so positional calls do not carry over between the two functions.
 */
@Composable
fun MindTraceGlyphIcon(
    glyph: MindTraceGlyph,
    iconSize: Dp,
    color: Color,
    modifier: Modifier = Modifier,
    strokeScale: Float = 1.9f
) {
    Canvas(modifier = modifier.size(iconSize)) {
        val u = size.minDimension / 24f
        val stroke = Stroke(
            width = strokeScale * u,
            cap = StrokeCap.Round,
            join = StrokeJoin.Round
        )
        when (glyph) {
            // Closed outline from the bottom centre, up the left side to the tip at (9,3), down
            // into an inner dip at (15.6,11.6), out to a smaller right flick at (17.8,7.6), and
            // back to the bottom.
            MindTraceGlyph.flame -> drawPath(
                Path().apply {
                    moveTo(12f * u, 21f * u)
                    cubicTo(7f * u, 21f * u, 5f * u, 17f * u, 6.6f * u, 13f * u)
                    cubicTo(7.4f * u, 11f * u, 9f * u, 9.6f * u, 9.6f * u, 7f * u)
                    cubicTo(9.9f * u, 5.6f * u, 9.6f * u, 4.4f * u, 9f * u, 3f * u)
                    cubicTo(13f * u, 4.4f * u, 16f * u, 8f * u, 15.6f * u, 11.6f * u)
                    cubicTo(17.4f * u, 10.6f * u, 18f * u, 9f * u, 17.8f * u, 7.6f * u)
                    cubicTo(20f * u, 10f * u, 19.4f * u, 21f * u, 12f * u, 21f * u)
                    close()
                },
                color,
                style = stroke
            )
            MindTraceGlyph.moonStars -> {
                // Crescent built from three cubics; the two stars are circles with no style
                // argument, so they are filled rather than stroked.
                drawPath(
                    Path().apply {
                        moveTo(18.5f * u, 14.5f * u)
                        cubicTo(13f * u, 15.5f * u, 8f * u, 11f * u, 9f * u, 4.8f * u)
                        cubicTo(5f * u, 6f * u, 3.4f * u, 11f * u, 5.6f * u, 15f * u)
                        cubicTo(8f * u, 19.4f * u, 14.4f * u, 20f * u, 18.5f * u, 14.5f * u)
                        close()
                    },
                    color,
                    style = stroke
                )
                drawCircle(color, 1.1f * u, u.offset(17f, 5f))
                drawCircle(color, 0.8f * u, u.offset(20.5f, 9f))
            }
            MindTraceGlyph.textQuote -> {
                // One full-width top line, two lines indented to x = 10, and a vertical bar at x =
                // 4.5 beside them drawn 1.2 times thicker, or 2.28 units at the default 1.9.
                drawLine(color, u.offset(4f, 6f), u.offset(20f, 6f), strokeWidth = stroke.width, cap = StrokeCap.Round)
                drawLine(color, u.offset(10f, 12f), u.offset(20f, 12f), strokeWidth = stroke.width, cap = StrokeCap.Round)
                drawLine(color, u.offset(10f, 18f), u.offset(20f, 18f), strokeWidth = stroke.width, cap = StrokeCap.Round)
                drawLine(color, u.offset(4.5f, 11f), u.offset(4.5f, 19f), strokeWidth = stroke.width * 1.2f, cap = StrokeCap.Round)
            }
            MindTraceGlyph.bookmark -> drawPath(
                Path().apply {
                    moveTo(6.5f * u, 3.5f * u)
                    lineTo(17.5f * u, 3.5f * u)
                    lineTo(17.5f * u, 20.5f * u)
                    lineTo(12f * u, 16f * u)
                    lineTo(6.5f * u, 20.5f * u)
                    close()
                },
                color,
                style = stroke
            )
            // Arrowhead with its tip at (12,3) and an inner notch at (12,16), symmetric about x =
            // 12.
            MindTraceGlyph.locationNorth -> drawPath(
                Path().apply {
                    moveTo(12f * u, 3f * u)
                    lineTo(19f * u, 20f * u)
                    lineTo(12f * u, 16f * u)
                    lineTo(5f * u, 20f * u)
                    close()
                },
                color,
                style = stroke
            )
            // Two open subpaths: the roof peak, then walls and floor that begin at y = 10, just
            // under the roof lines, so the two parts meet without a closing edge.
            MindTraceGlyph.house -> drawPath(
                Path().apply {
                    moveTo(3.5f * u, 11.5f * u)
                    lineTo(12f * u, 4f * u)
                    lineTo(20.5f * u, 11.5f * u)
                    moveTo(6f * u, 10f * u)
                    lineTo(6f * u, 20f * u)
                    lineTo(18f * u, 20f * u)
                    lineTo(18f * u, 10f * u)
                },
                color,
                style = stroke
            )
            MindTraceGlyph.leaf -> {
                // Two cubics meet at the stem (5,19) and the tip (20,4); the vein runs from the
                // stem halfway along the same diagonal to (13,11).
                drawPath(
                    Path().apply {
                        moveTo(5f * u, 19f * u)
                        cubicTo(3.6f * u, 10f * u, 9f * u, 4.4f * u, 20f * u, 4f * u)
                        cubicTo(20.4f * u, 14f * u, 15f * u, 20f * u, 5f * u, 19f * u)
                        close()
                    },
                    color,
                    style = stroke
                )
                drawLine(color, u.offset(5f, 19f), u.offset(13f, 11f), strokeWidth = stroke.width, cap = StrokeCap.Round)
            }
            MindTraceGlyph.calendar -> {
                // Body from (3.5,5.5) to (20.5,20.5); the header line at y = 10 spans its full
                // width, and the two rings run from 3.5 to 7, rising above the top edge.
                drawRoundRect(color, topLeft = u.offset(3.5f, 5.5f), size = Size(17f * u, 15f * u), cornerRadius = CornerRadius(2.4f * u), style = stroke)
                drawLine(color, u.offset(3.5f, 10f), u.offset(20.5f, 10f), strokeWidth = stroke.width, cap = StrokeCap.Round)
                drawLine(color, u.offset(8f, 3.5f), u.offset(8f, 7f), strokeWidth = stroke.width, cap = StrokeCap.Round)
                drawLine(color, u.offset(16f, 3.5f), u.offset(16f, 7f), strokeWidth = stroke.width, cap = StrokeCap.Round)
            }
            MindTraceGlyph.checkmarkSeal -> {
                // A stroked circle of radius 8.6 around the centre holds an open check path, so
                // only the two check strokes are drawn.
                drawCircle(color, 8.6f * u, u.offset(12f, 12f), style = stroke)
                drawPath(
                    Path().apply {
                        moveTo(8f * u, 12.4f * u)
                        lineTo(11f * u, 15.4f * u)
                        lineTo(16.2f * u, 9f * u)
                    },
                    color,
                    style = stroke
                )
            }
            MindTraceGlyph.seal -> {
                // Rounded square with a 7-unit plus sign centred on (12,12).
                drawRoundRect(color, topLeft = u.offset(4.5f, 4.5f), size = Size(15f * u, 15f * u), cornerRadius = CornerRadius(3f * u), style = stroke)
                drawLine(color, u.offset(8.5f, 12f), u.offset(15.5f, 12f), strokeWidth = stroke.width, cap = StrokeCap.Round)
                drawLine(color, u.offset(12f, 8.5f), u.offset(12f, 15.5f), strokeWidth = stroke.width, cap = StrokeCap.Round)
            }
            MindTraceGlyph.characterBookClosed -> {
                // Same cover rectangle as bookClosed, but with a small cross in its upper half in
                // place of the spine.
                drawRoundRect(color, topLeft = u.offset(5f, 3.5f), size = Size(14f * u, 17f * u), cornerRadius = CornerRadius(2f * u), style = stroke)
                drawLine(color, u.offset(8.5f, 9f), u.offset(15.5f, 9f), strokeWidth = stroke.width, cap = StrokeCap.Round)
                drawLine(color, u.offset(12f, 7f), u.offset(12f, 15f), strokeWidth = stroke.width, cap = StrokeCap.Round)
            }
            MindTraceGlyph.pencilTip -> drawPath(
                Path().apply {
                    moveTo(4.5f * u, 19.5f * u)
                    lineTo(6f * u, 14f * u)
                    lineTo(16.5f * u, 3.5f * u)
                    lineTo(20.5f * u, 7.5f * u)
                    lineTo(10f * u, 18f * u)
                    close()
                },
                color,
                style = stroke
            )
            MindTraceGlyph.person2 -> {
                // Front figure: head of radius 3.2 at (9,8) over an 11-unit shoulder arc. The
                // second figure is smaller and offset right, and its shoulder is a single curve on
                // its outer side.
                drawCircle(color, 3.2f * u, u.offset(9f, 8f), style = stroke)
                drawPath(
                    Path().apply {
                        moveTo(3.5f * u, 20f * u)
                        cubicTo(3.5f * u, 14f * u, 14.5f * u, 14f * u, 14.5f * u, 20f * u)
                    },
                    color,
                    style = stroke
                )
                drawCircle(color, 2.6f * u, u.offset(16.5f, 9f), style = stroke)
                drawPath(
                    Path().apply {
                        moveTo(16f * u, 14.4f * u)
                        cubicTo(19.6f * u, 14f * u, 21f * u, 16.6f * u, 20.6f * u, 19.4f * u)
                    },
                    color,
                    style = stroke
                )
            }
            MindTraceGlyph.handThumbsup -> drawPath(
                Path().apply {
                    moveTo(4f * u, 11f * u)
                    lineTo(7.5f * u, 11f * u)
                    lineTo(7.5f * u, 20f * u)
                    lineTo(4f * u, 20f * u)
                    close()
                    moveTo(7.5f * u, 11f * u)
                    lineTo(11f * u, 4f * u)
                    cubicTo(13.5f * u, 4f * u, 13.6f * u, 7f * u, 12.8f * u, 9.4f * u)
                    lineTo(18.6f * u, 9.4f * u)
                    cubicTo(20f * u, 9.6f * u, 20.4f * u, 10.8f * u, 20f * u, 12f * u)
                    lineTo(18.6f * u, 18.4f * u)
                    cubicTo(18.2f * u, 19.6f * u, 17.4f * u, 20f * u, 16.4f * u, 20f * u)
                    lineTo(7.5f * u, 20f * u)
                },
                color,
                style = stroke
            )
            MindTraceGlyph.faceSmiling -> {
                // Stroked face circle with two filled eye dots of radius 1 and an open smile curve
                // dipping to y = 17.
                drawCircle(color, 8.8f * u, u.offset(12f, 12f), style = stroke)
                drawCircle(color, 1.0f * u, u.offset(9f, 10f))
                drawCircle(color, 1.0f * u, u.offset(15f, 10f))
                drawPath(
                    Path().apply {
                        moveTo(8f * u, 14f * u)
                        cubicTo(9.6f * u, 17f * u, 14.4f * u, 17f * u, 16f * u, 14f * u)
                    },
                    color,
                    style = stroke
                )
            }
        }
    }
}
