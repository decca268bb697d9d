/*
 * Draws a fixed set of named icons with Compose `DrawScope` calls and hands each one to
 * `SFSymbolRegistry`. Every glyph is a lambda in `painters` that receives a scale, a colour and a
 * stroke width, and places its points as fractions of a unit square multiplied by the scale. The
 * shared helpers `st`, `sunDisc` and `rays` hold the stroke style and the sun geometry used by
 * several glyphs. `ensureRegistered` walks the map once, guarded by a flag, so callers may invoke
 * it repeatedly.
 */
package com.belnorel.app.feature.biography.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathOperation
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import com.belnorel.app.shared.SFSymbolRegistry
import kotlin.math.cos
import kotlin.math.sin

/**
 * Compose painters standing in for the SF Symbols used by the Biography feature. Each
 * glyph paints into a `scale × scale` box and is registered with [SFSymbolRegistry]
 * under its symbol name.
 *
 * Call [ensureRegistered] before the symbols are needed (it is idempotent).
 */
internal object BiographySymbols {

    /**
     * Runs under the object's monitor, so concurrent first calls cannot both pass the flag check
     * and register the map twice.
     */
    @Synchronized
    fun ensureRegistered() {
        if (registered) return
        // The flag is set before the loop, so any later call returns at once, even one made while
        // this loop is still running on this thread.
        registered = true
        // Registers entries in the map's insertion order, one `register` call per name, passing
        // the lambda itself.
        for ((name, painter) in painters) SFSymbolRegistry.register(name, painter)
    }

    /**
     * Read and written only inside the synchronized `ensureRegistered`, so no extra volatile
     * marking is involved.
     */
    private var registered = false

    /**
     * Round caps and joins for outlined paths, circles and arcs; `drawLine` calls take width and
     * cap directly and do not use this.
     */
    fun st(w: Float) = Stroke(width = w, cap = StrokeCap.Round, join = StrokeJoin.Round)

    /**
     * Filled disc whose centre and radius are unit fractions scaled like every other coordinate;
     * only `sun.max.fill` calls it.
     */
    private fun DrawScope.sunDisc(scale: Float, color: Color, cx: Float, cy: Float, radius: Float) {
        drawCircle(color, scale * radius, Offset(scale * cx, scale * cy))
    }

    /**
     * Draws one straight ray for each integer step i from `from` to `toIncl` inclusive, each step
     * being 45°, from radius r0 out to r1 around (cx, cy). An empty range (from > toIncl) draws
     * nothing.
     */
    private fun DrawScope.rays(
        scale: Float, color: Color, strokeWidth: Float,
        cx: Float, cy: Float, r0: Float, r1: Float, from: Int, toIncl: Int,
    ) {
        var i = from
        while (i <= toIncl) {
            // Angle i·π/4 with y growing downward: i = 0 points right, 2 down, 4 left, 6 up. For
            // the sunrise rays with scale 24, i = 6 gives x = 12 and y from 24·(0.60 − 0.32) =
            // 6.72 up to 24·(0.60 − 0.46) = 3.36.
            val a = (kotlin.math.PI.toFloat() * i) / 4f
            val x0 = scale * (cx + r0 * cos(a))
            val y0 = scale * (cy + r0 * sin(a))
            val x1 = scale * (cx + r1 * cos(a))
            val y1 = scale * (cy + r1 * sin(a))
            drawLine(color, Offset(x0, y0), Offset(x1, y1), strokeWidth, StrokeCap.Round)
            i++
        }
    }

    /**
     * Each value is called as a `DrawScope` extension with (scale, color, stroke width); the
     * filled glyphs ignore the width.
     */
    private val painters: Map<String, DrawScope.(Float, Color, Float) -> Unit> = mapOf(
        "plus" to { scale, color, sw ->
            drawLine(color, Offset(scale * 0.5f, scale * 0.14f), Offset(scale * 0.5f, scale * 0.86f), sw, StrokeCap.Round)
            // Both arms run 0.14–0.86, so they cross at the centre of the box.
            drawLine(color, Offset(scale * 0.14f, scale * 0.5f), Offset(scale * 0.86f, scale * 0.5f), sw, StrokeCap.Round)
        },
        "chevron.left" to { scale, color, sw ->
            val path = Path().apply {
                // Three points with the tip at x = 0.30; `chevron.up` below uses the same numbers
                // with x and y swapped.
                moveTo(scale * 0.62f, scale * 0.16f)
                lineTo(scale * 0.30f, scale * 0.50f)
                lineTo(scale * 0.62f, scale * 0.84f)
            }
            drawPath(path, color, style = st(sw))
        },
        "chevron.up" to { scale, color, sw ->
            val path = Path().apply {
                moveTo(scale * 0.16f, scale * 0.62f)
                lineTo(scale * 0.50f, scale * 0.30f)
                lineTo(scale * 0.84f, scale * 0.62f)
            }
            drawPath(path, color, style = st(sw))
        },
        "arrow.right" to { scale, color, sw ->
            drawLine(color, Offset(scale * 0.12f, scale * 0.5f), Offset(scale * 0.88f, scale * 0.5f), sw, StrokeCap.Round)
            val head = Path().apply {
                // The head's tip is the shaft's end point (0.88, 0.5), so the arms join the line
                // there.
                moveTo(scale * 0.6f, scale * 0.22f)
                lineTo(scale * 0.88f, scale * 0.5f)
                lineTo(scale * 0.6f, scale * 0.78f)
            }
            drawPath(head, color, style = st(sw))
        },
        "circle" to { scale, color, sw ->
            drawCircle(color, scale * 0.42f, Offset(scale * 0.5f, scale * 0.5f), style = st(sw))
        },
        "clock" to { scale, color, sw ->
            drawCircle(color, scale * 0.42f, Offset(scale * 0.5f, scale * 0.5f), style = st(sw))
            val hands = Path().apply {
                // The hand path starts at the top, turns at the centre and ends toward the lower
                // right.
                moveTo(scale * 0.5f, scale * 0.26f)
                lineTo(scale * 0.5f, scale * 0.5f)
                lineTo(scale * 0.67f, scale * 0.6f)
            }
            drawPath(hands, color, style = st(sw))
        },
        "leaf.fill" to { scale, color, _ ->
            val leaf = Path().apply {
                moveTo(scale * 0.14f, scale * 0.86f)
                // Two cubics run from the lower-left point to the upper-right one and back again;
                // the closed shape is filled, not stroked.
                cubicTo(scale * 0.10f, scale * 0.46f, scale * 0.36f, scale * 0.14f, scale * 0.88f, scale * 0.12f)
                cubicTo(scale * 0.90f, scale * 0.60f, scale * 0.60f, scale * 0.90f, scale * 0.14f, scale * 0.86f)
                close()
            }
            drawPath(leaf, color)
        },
        "sun.max.fill" to { scale, color, sw ->
            sunDisc(scale, color, 0.5f, 0.5f, 0.20f)
            // Range 0..7 gives all eight rays, 45° apart, in a ring outside the disc of radius
            // 0.20.
            rays(scale, color, sw, 0.5f, 0.5f, 0.32f, 0.44f, from = 0, toIncl = 7)
        },
        "sunrise.fill" to { scale, color, sw ->
            drawArc(
                color, 180f, 180f, useCenter = true,
                topLeft = Offset(scale * 0.28f, scale * 0.38f), size = Size(scale * 0.44f, scale * 0.44f),
            )
            // The arc's box starts at y 0.38 with height 0.44, so its centre is at y 0.60 and its
            // flat edge at 0.82, the y of this horizon line.
            drawLine(color, Offset(scale * 0.08f, scale * 0.82f), Offset(scale * 0.92f, scale * 0.82f), sw, StrokeCap.Round)
            // Steps 5 to 7 give the up-left, up and up-right rays; the next call adds only the
            // leftward ray at step 4.
            rays(scale, color, sw, 0.5f, 0.60f, 0.32f, 0.46f, from = 5, toIncl = 7)
            rays(scale, color, sw, 0.5f, 0.60f, 0.32f, 0.46f, from = 4, toIncl = 4)
            // A short vertical stroke above the sun, from y 0.14 down to 0.24.
            drawLine(color, Offset(scale * 0.5f, scale * 0.14f), Offset(scale * 0.5f, scale * 0.24f), sw, StrokeCap.Round)
        },
        "sunset.fill" to { scale, color, sw ->
            drawArc(
                color, 180f, 180f, useCenter = true,
                topLeft = Offset(scale * 0.28f, scale * 0.38f), size = Size(scale * 0.44f, scale * 0.44f),
            )
            // Same half disc, horizon and upper rays as `sunrise.fill`, but with no separate
            // leftward ray.
            drawLine(color, Offset(scale * 0.08f, scale * 0.82f), Offset(scale * 0.92f, scale * 0.82f), sw, StrokeCap.Round)
            rays(scale, color, sw, 0.5f, 0.60f, 0.32f, 0.46f, from = 5, toIncl = 7)
            drawLine(color, Offset(scale * 0.5f, scale * 0.24f), Offset(scale * 0.5f, scale * 0.14f), sw, StrokeCap.Round)
            // The chevron's tip at (0.50, 0.30) points down, under the top end of the vertical
            // stroke above it.
            val down = Path().apply {
                moveTo(scale * 0.40f, scale * 0.20f)
                lineTo(scale * 0.50f, scale * 0.30f)
                lineTo(scale * 0.60f, scale * 0.20f)
            }
            drawPath(down, color, style = st(sw))
        },
        "moon.stars.fill" to { scale, color, _ ->
            // Crescent via path difference (no saveLayer / alpha-blend involved).
            val outer = Path().apply { addOval(Rect(scale * 0.10f, scale * 0.14f, scale * 0.78f, scale * 0.82f)) }
            // Both ovals have radius 0.34, and this one is shifted up and right, so subtracting it
            // leaves a crescent open to the upper right. Its edge past 1.0 only removes area.
            val inner = Path().apply { addOval(Rect(scale * 0.34f, scale * 0.04f, scale * 1.02f, scale * 0.72f)) }
            drawPath(Path.combine(PathOperation.Difference, outer, inner), color)
            // Two small filled dots placed in the space the subtracted oval leaves.
            drawCircle(color, scale * 0.045f, Offset(scale * 0.72f, scale * 0.34f))
            drawCircle(color, scale * 0.035f, Offset(scale * 0.84f, scale * 0.54f))
        },
        "location.north.fill" to { scale, color, _ ->
            val arrow = Path().apply {
                // The tip is at the top; the fourth point at (0.5, 0.68) notches the base between
                // the two lower corners.
                moveTo(scale * 0.5f, scale * 0.10f)
                lineTo(scale * 0.84f, scale * 0.88f)
                lineTo(scale * 0.5f, scale * 0.68f)
                lineTo(scale * 0.16f, scale * 0.88f)
                close()
            }
            drawPath(arrow, color)
        },
        "sun.haze" to { scale, color, sw ->
            // A small half-sun above the horizon, short rays, and two haze lines.
            drawArc(
                color, 180f, 180f, useCenter = false,
                topLeft = Offset(scale * 0.28f, scale * 0.26f), size = Size(scale * 0.44f, scale * 0.44f),
                style = st(sw),
            )
            // The arc's box centres it at (0.5, 0.48), the same centre these rays use.
            rays(scale, color, sw, 0.5f, 0.48f, 0.34f, 0.46f, from = 5, toIncl = 7)
            rays(scale, color, sw, 0.5f, 0.48f, 0.34f, 0.46f, from = 4, toIncl = 4)
            // Two horizontal lines below the half-sun, the lower one shorter.
            drawLine(color, Offset(scale * 0.16f, scale * 0.62f), Offset(scale * 0.84f, scale * 0.62f), sw, StrokeCap.Round)
            drawLine(color, Offset(scale * 0.26f, scale * 0.78f), Offset(scale * 0.74f, scale * 0.78f), sw, StrokeCap.Round)
        },
        "person.2" to { scale, color, sw ->
            drawCircle(color, scale * 0.13f, Offset(scale * 0.36f, scale * 0.32f), style = st(sw))
            // Sweep from 200° to 340° keeps the upper part of the ellipse, the shoulder curve
            // centred at x 0.36 under the first head.
            drawArc(
                color, 200f, 140f, useCenter = false,
                topLeft = Offset(scale * 0.08f, scale * 0.54f), size = Size(scale * 0.56f, scale * 0.5f),
                style = st(sw),
            )
            // The second figure's head and shoulder arc are smaller and sit to the right.
            drawCircle(color, scale * 0.11f, Offset(scale * 0.70f, scale * 0.36f), style = st(sw))
            drawArc(
                color, 220f, 100f, useCenter = false,
                topLeft = Offset(scale * 0.50f, scale * 0.58f), size = Size(scale * 0.44f, scale * 0.4f),
                style = st(sw),
            )
        },
        "sun.max" to { scale, color, sw ->
            drawCircle(color, scale * 0.20f, Offset(scale * 0.5f, scale * 0.5f), style = st(sw))
            // Same ring of rays as `sun.max.fill`, but with an outlined disc instead of a filled
            // one.
            rays(scale, color, sw, 0.5f, 0.5f, 0.32f, 0.44f, from = 0, toIncl = 7)
        },
        "person.crop.circle" to { scale, color, sw ->
            drawCircle(color, scale * 0.44f, Offset(scale * 0.5f, scale * 0.5f), style = st(sw))
            // The head and the shoulder arc are placed inside the outer ring of radius 0.44.
            drawCircle(color, scale * 0.13f, Offset(scale * 0.5f, scale * 0.4f), style = st(sw))
            drawArc(
                color, 200f, 140f, useCenter = false,
                topLeft = Offset(scale * 0.26f, scale * 0.54f), size = Size(scale * 0.48f, scale * 0.44f),
                style = st(sw),
            )
        },
        "map" to { scale, color, sw ->
            val path = Path().apply {
                // Eight outline points zig-zag along the top and bottom edges, giving three
                // panels.
                moveTo(scale * 0.10f, scale * 0.24f)
                lineTo(scale * 0.36f, scale * 0.14f)
                lineTo(scale * 0.64f, scale * 0.24f)
                lineTo(scale * 0.90f, scale * 0.14f)
                lineTo(scale * 0.90f, scale * 0.76f)
                lineTo(scale * 0.64f, scale * 0.86f)
                lineTo(scale * 0.36f, scale * 0.76f)
                lineTo(scale * 0.10f, scale * 0.86f)
                close()
            }
            drawPath(path, color, style = st(sw))
            // The two fold lines start at the top zig-zag points at x 0.36 and 0.64.
            drawLine(color, Offset(scale * 0.36f, scale * 0.14f), Offset(scale * 0.36f, scale * 0.76f), sw, StrokeCap.Round)
            drawLine(color, Offset(scale * 0.64f, scale * 0.24f), Offset(scale * 0.64f, scale * 0.86f), sw, StrokeCap.Round)
        },
        // A filled circle with the X strokes cleared out of it (BlendMode.Clear).
        "xmark.circle.fill" to { scale, color, sw ->
            drawCircle(color, scale * 0.5f, Offset(scale * 0.5f, scale * 0.5f))
            // With `BlendMode.Clear` the stroke colour is not used; pixels under each stroke
            // become transparent, cutting the X out of the disc of radius 0.5.
            drawLine(Color.Black, Offset(scale * 0.32f, scale * 0.32f), Offset(scale * 0.68f, scale * 0.68f), sw, StrokeCap.Round, blendMode = BlendMode.Clear)
            drawLine(Color.Black, Offset(scale * 0.32f, scale * 0.68f), Offset(scale * 0.68f, scale * 0.32f), sw, StrokeCap.Round, blendMode = BlendMode.Clear)
        },
        "person.badge.plus" to { scale, color, sw ->
            // Head.
            drawCircle(color, scale * 0.15f, Offset(scale * 0.38f, scale * 0.30f), style = st(sw))
            // Shoulders.
            drawArc(
                color, 200f, 140f, useCenter = false,
                topLeft = Offset(scale * 0.06f, scale * 0.52f), size = Size(scale * 0.64f, scale * 0.56f),
                style = st(sw),
            )
            // Plus badge offset to the lower right.
            drawLine(color, Offset(scale * 0.80f, scale * 0.44f), Offset(scale * 0.80f, scale * 0.72f), sw, StrokeCap.Round)
            // The badge arms are each 0.28 long and cross at (0.80, 0.58).
            drawLine(color, Offset(scale * 0.66f, scale * 0.58f), Offset(scale * 0.94f, scale * 0.58f), sw, StrokeCap.Round)
        },
    )
}
