/*
 * Maps symbol names to drawing lambdas that paint small line-art icons into a DrawScope, taking
 * the scope, the side length of a square, a color and a stroke width, with every coordinate
 * written as a fraction of the side so each drawing scales with the size. painter() looks a name
 * up in the runtime map filled by register() before the fixed built-in map, so a registration
 * shadows a built-in entry, and an unknown name yields null. strokeFactor turns a font weight into
 * a width factor. Several filled symbols draw a solid shape and then erase the glyph from it with
 * BlendMode.Clear.
 */
package com.belnorel.app.shared

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import kotlin.math.cos
import kotlin.math.sin

/**
 * Registry of SF Symbol painters: a fixed set of built-in drawings plus any
 * painters added at runtime through [register]. Each painter draws into a square
 * of the given size using relative coordinates.
 */
internal object SFSymbolRegistry {

    // Runtime registrations take precedence over the built-in painters.
    internal fun painter(name: String) = extra[name] ?: builtIn[name]

    /** Stroke-width factor by font weight. */
    internal fun strokeFactor(weight: FontWeight): Float = when {
        // Only the Light bound is a range; the next three need an exact weight. For example,
        // FontWeight(450) is above 300 and equals none of 400, 500 or 600, so it falls through to
        // 0.140, the same as Bold.
        weight.weight <= FontWeight.Light.weight -> 0.060f
        weight.weight == FontWeight.Normal.weight -> 0.080f
        weight.weight == FontWeight.Medium.weight -> 0.095f
        weight.weight == FontWeight.SemiBold.weight -> 0.115f
        else -> 0.140f // bold, heavy, black …
    }

    /** The stroke style the symbols use (round caps/joins). */
    private fun strokeOf(scope: DrawScope, w: Float) =
        Stroke(width = w, cap = StrokeCap.Round, join = StrokeJoin.Round)

    /** Add or override one symbol painter. Keys are SF Symbol names. */
    fun register(name: String, painter: (DrawScope, Float, Color, Float) -> Unit) {
        // Overwrites any earlier registration under the same name, and because painter() reads
        // this map first, it also hides a built-in with that name.
        extra[name] = painter
    }

    /**
     * Initialized together with builtIn when the object is first used, so it already exists when
     * painter() or register() first runs.
     */
    private val extra = HashMap<String, (DrawScope, Float, Color, Float) -> Unit>()

    /**
     * A read-only map built once. Each lambda gets the scope, the side length `size`, the color
     * and the stroke width `sw`, and draws within roughly 0..size on both axes.
     */
    private val builtIn: Map<String, (DrawScope, Float, Color, Float) -> Unit> = mapOf(

        // Filled disc with the check cleared out of it.
        "checkmark.seal.fill" to sym { scope, size, color, sw ->
            scope.drawCircle(color, size * 0.44f, Offset(size * 0.5f, size * 0.5f))
            // Check from (0.32, 0.52) down to (0.45, 0.65) and up to (0.70, 0.36); at size 24 that
            // is (7.68, 12.48), (10.8, 15.6), (16.8, 8.64).
            val check = Path().apply {
                moveTo(0.32f * size, 0.52f * size)
                lineTo(0.45f * size, 0.65f * size)
                lineTo(0.70f * size, 0.36f * size)
            }
            // With Clear the paint color is ignored and the stroke erases pixels, so the check
            // shows as a hole in the disc of radius 0.44·size; it also clears anything drawn
            // earlier beneath it in the same layer.
            scope.drawPath(check, Color.Black, style = strokeOf(scope, sw),
                blendMode = BlendMode.Clear)
        },
        // Outlined circle.
        "seal" to sym { scope, size, color, sw ->
            scope.drawCircle(color, size * 0.4f, Offset(size * 0.5f, size * 0.5f), style = Stroke(width = sw))
        },
        // Outlined circle + check.
        "checkmark.seal" to sym { scope, size, color, sw ->
            scope.drawCircle(color, size * 0.4f, Offset(size * 0.5f, size * 0.5f), style = Stroke(width = sw))
            val check = Path().apply {
                moveTo(0.32f * size, 0.52f * size)
                lineTo(0.45f * size, 0.65f * size)
                lineTo(0.70f * size, 0.36f * size)
            }
            // Same check as the filled seal, but painted in the symbol color with normal blending
            // over the ring.
            scope.drawPath(check, color, style = strokeOf(scope, sw))
        },
        // Two opposing arrows.
        "arrow.left.arrow.right" to sym { scope, size, color, sw ->
            // top arrow (→ with left tail), bottom arrow (← with right tail)
            scope.drawLine(color, Offset(size * 0.10f, size * 0.32f), Offset(size * 0.90f, size * 0.32f), sw, StrokeCap.Round)
            // Head of the top arrow: its apex sits on the shaft's right end at (0.90, 0.32), with
            // wings 0.22·size above and below.
            val a1 = Path().apply { moveTo(size * 0.64f, size * 0.10f); lineTo(size * 0.90f, size * 0.32f); lineTo(size * 0.64f, size * 0.54f) }
            scope.drawPath(a1, color, style = strokeOf(scope, sw))
            // The bottom shaft runs right to left; with round caps the drawing direction makes no
            // visible difference.
            scope.drawLine(color, Offset(size * 0.90f, size * 0.68f), Offset(size * 0.10f, size * 0.68f), sw, StrokeCap.Round)
            // Mirror of a1 about x = 0.5, with the apex on the shaft's left end at (0.10, 0.68).
            val a2 = Path().apply { moveTo(size * 0.36f, size * 0.46f); lineTo(size * 0.10f, size * 0.68f); lineTo(size * 0.36f, size * 0.90f) }
            scope.drawPath(a2, color, style = strokeOf(scope, sw))
        },
        "arrow.right" to sym { scope, size, color, sw ->
            scope.drawLine(color, Offset(size * 0.12f, size * 0.5f), Offset(size * 0.88f, size * 0.5f), sw, StrokeCap.Round)
            // The head's apex coincides with the shaft end at (0.88, 0.5), so the round join and
            // cap meet at one tip.
            scope.drawPath(Path().apply { moveTo(size * 0.54f, size * 0.2f); lineTo(size * 0.88f, size * 0.5f); lineTo(size * 0.54f, size * 0.8f) }, color, style = strokeOf(scope, sw))
        },
        "arrow.down" to sym { scope, size, color, sw ->
            scope.drawLine(color, Offset(size * 0.5f, size * 0.12f), Offset(size * 0.5f, size * 0.88f), sw, StrokeCap.Round)
            // arrow.right turned a quarter turn: the shaft is vertical and the apex is at the
            // bottom end (0.5, 0.88).
            scope.drawPath(Path().apply { moveTo(size * 0.2f, size * 0.54f); lineTo(size * 0.5f, size * 0.88f); lineTo(size * 0.8f, size * 0.54f) }, color, style = strokeOf(scope, sw))
        },

        // ── Checks / badges ────────────────────────────────────────────────────────
        "checkmark" to sym { scope, size, color, sw ->
            drawCheck(scope, size, color, sw)
        },
        "checkmark.circle.fill" to sym { scope, size, color, sw ->
            scope.drawCircle(color, size * 0.5f, Offset(size / 2f, size / 2f))
            // Unlike the seal, the disc here has radius 0.5·size and touches all four edges; the
            // cleared check is also wider, from x 0.28 to 0.73.
            val check = Path().apply {
                moveTo(0.28f * size, 0.52f * size)
                lineTo(0.44f * size, 0.68f * size)
                lineTo(0.73f * size, 0.33f * size)
            }
            scope.drawPath(check, Color.Transparent, style = strokeOf(scope, sw),
                blendMode = BlendMode.Clear)
        },
        "checkmark.circle" to sym { scope, size, color, sw ->
            scope.drawCircle(color, size * 0.5f - sw / 2f, Offset(size / 2f, size / 2f), style = strokeOf(scope, sw * 0.8f))
            // The ring above uses radius 0.5·size − sw/2 with width 0.8·sw, so its outer edge is
            // at 0.5·size − 0.1·sw, just inside the square; at size 24 and sw 2 that gives radius
            // 11 and outer edge 11.8.
            val check = Path().apply {
                moveTo(0.28f * size, 0.52f * size)
                lineTo(0.44f * size, 0.68f * size)
                lineTo(0.73f * size, 0.33f * size)
            }
            scope.drawPath(check, color, style = strokeOf(scope, sw))
        },
        "exclamationmark" to sym { scope, size, color, sw ->
            scope.drawLine(color, Offset(size * 0.5f, size * 0.14f), Offset(size * 0.5f, size * 0.60f), sw, StrokeCap.Round)
            // Dot radius 0.62·sw makes the dot 1.24·sw across, slightly wider than the stem, which
            // ends at 0.60, well above the dot centre at 0.85.
            scope.drawCircle(color, sw * 0.62f, Offset(size * 0.5f, size * 0.85f))
        },
        "info" to sym { scope, size, color, sw ->
            scope.drawCircle(color, sw * 0.62f, Offset(size * 0.5f, size * 0.15f))
            // The reverse of the exclamation mark: dot at the top (0.15), stem below from 0.38 to
            // 0.86.
            scope.drawLine(color, Offset(size * 0.5f, size * 0.38f), Offset(size * 0.5f, size * 0.86f), sw, StrokeCap.Round)
        },

        // ── Plus ───────────────────────────────────────────────────────────────────
        "plus.circle.fill" to sym { scope, size, color, sw ->
            scope.drawCircle(color, size * 0.5f, Offset(size / 2f, size / 2f))
            // Both cleared bars run from 0.26 to 0.74, that is 0.48·size long, crossing at the
            // centre of the disc.
            scope.drawLine(Color.Transparent, Offset(size * 0.5f, size * 0.26f), Offset(size * 0.5f, size * 0.74f), sw, StrokeCap.Round, blendMode = BlendMode.Clear)
            scope.drawLine(Color.Transparent, Offset(size * 0.26f, size * 0.5f), Offset(size * 0.74f, size * 0.5f), sw, StrokeCap.Round, blendMode = BlendMode.Clear)
        },
        "plus" to sym { scope, size, color, sw ->
            scope.drawLine(color, Offset(size * 0.5f, size * 0.14f), Offset(size * 0.5f, size * 0.86f), sw, StrokeCap.Round)
            // Both bars span 0.14 to 0.86, so the cross is centred at (0.5, 0.5).
            scope.drawLine(color, Offset(size * 0.14f, size * 0.5f), Offset(size * 0.86f, size * 0.5f), sw, StrokeCap.Round)
        },

        // ── Chevrons / trash / pencil / eye.slash ─────────────────────────────────
        "chevron.down" to sym { scope, size, color, sw ->
            val p = Path().apply { moveTo(size * 0.18f, size * 0.34f); lineTo(size * 0.5f, size * 0.66f); lineTo(size * 0.82f, size * 0.34f) }
            // Open V with its apex at (0.5, 0.66), 0.32·size below the two ends.
            scope.drawPath(p, color, style = strokeOf(scope, sw))
        },
        "chevron.right" to sym { scope, size, color, sw ->
            val p = Path().apply { moveTo(size * 0.36f, size * 0.18f); lineTo(size * 0.66f, size * 0.5f); lineTo(size * 0.36f, size * 0.82f) }
            // Open V pointing right, apex at (0.66, 0.5).
            scope.drawPath(p, color, style = strokeOf(scope, sw))
        },
        "trash" to sym { scope, size, color, sw ->
            val s = strokeOf(scope, sw * 0.85f)
            // Top rim of the bin at y 0.24, drawn at the same 0.85·sw as `s` so it matches the
            // handle and body.
            scope.drawLine(color, Offset(size * 0.12f, size * 0.24f), Offset(size * 0.88f, size * 0.24f), sw * 0.85f, StrokeCap.Round)
            // Open three-segment handle rising from the rim to y 0.12 between x 0.38 and 0.62.
            val lid = Path().apply { moveTo(size * 0.38f, size * 0.24f); lineTo(size * 0.38f, size * 0.12f); lineTo(size * 0.62f, size * 0.12f); lineTo(size * 0.62f, size * 0.24f) }
            scope.drawPath(lid, color, style = s)
            // The body is left open at the top, so the rim line above closes it; it tapers from
            // 0.56·size wide at the rim to 0.44·size at the bottom.
            val bin = Path().apply { moveTo(size * 0.22f, size * 0.24f); lineTo(size * 0.28f, size * 0.88f); lineTo(size * 0.72f, size * 0.88f); lineTo(size * 0.78f, size * 0.24f) }
            scope.drawPath(bin, color, style = s)
            // Two slats at x 0.42 and 0.58, drawn thinner at 0.7·sw.
            scope.drawLine(color, Offset(size * 0.42f, size * 0.42f), Offset(size * 0.42f, size * 0.72f), sw * 0.7f, StrokeCap.Round)
            scope.drawLine(color, Offset(size * 0.58f, size * 0.42f), Offset(size * 0.58f, size * 0.72f), sw * 0.7f, StrokeCap.Round)
        },
        "pencil" to sym { scope, size, color, sw ->
            val s = strokeOf(scope, sw * 0.85f)
            // Closed outline with the point at (0.18, 0.84) and the far end along the edge from
            // (0.62, 0.20) to (0.80, 0.38).
            val body = Path().apply {
                moveTo(size * 0.18f, size * 0.84f); lineTo(size * 0.26f, size * 0.56f); lineTo(size * 0.62f, size * 0.20f)
                lineTo(size * 0.80f, size * 0.38f); lineTo(size * 0.44f, size * 0.74f); close()
            }
            scope.drawPath(body, color, style = s)
            // Slope 1, parallel to the far end edge, so it marks a band across the body near that
            // end.
            scope.drawLine(color, Offset(size * 0.53f, size * 0.29f), Offset(size * 0.71f, size * 0.47f), sw * 0.85f, StrokeCap.Round)
        },
        "eye.slash" to sym { scope, size, color, sw ->
            val s = strokeOf(scope, sw * 0.85f)
            // Each quadratic passes its midpoint halfway to its control point: 0.25·0.5 + 0.5·0.1
            // + 0.25·0.5 = 0.3, so the lens spans y 0.3 to 0.7 rather than 0.1 to 0.9.
            val lens = Path().apply {
                moveTo(size * 0.06f, size * 0.5f)
                quadraticTo(size * 0.5f, size * 0.1f, size * 0.94f, size * 0.5f)
                quadraticTo(size * 0.5f, size * 0.9f, size * 0.06f, size * 0.5f)
            }
            scope.drawPath(lens, color, style = s)
            scope.drawCircle(color, size * 0.11f, Offset(size * 0.5f, size * 0.5f), style = s)
            // Drawn last at full sw, the slash crosses lens and pupil from lower left (0.16, 0.86)
            // to upper right (0.84, 0.14).
            scope.drawLine(color, Offset(size * 0.16f, size * 0.86f), Offset(size * 0.84f, size * 0.14f), sw, StrokeCap.Round)
        },
        // Closed book cover: outline, spine line and a title bar.
        "book.closed" to sym { scope, size, color, sw ->
            val s = strokeOf(scope, sw * 0.85f)
            // Closed rectangle from x 0.22 to 0.80 and y 0.12 to 0.88.
            val cover = Path().apply {
                moveTo(size * 0.22f, size * 0.12f); lineTo(size * 0.80f, size * 0.12f)
                lineTo(size * 0.80f, size * 0.88f); lineTo(size * 0.22f, size * 0.88f); close()
            }
            scope.drawPath(cover, color, style = s)
            // The spine line at x 0.34 spans the full cover height.
            scope.drawLine(color, Offset(size * 0.34f, size * 0.12f), Offset(size * 0.34f, size * 0.88f), sw * 0.85f, StrokeCap.Round)
            // title bar near the bottom of the cover
            scope.drawLine(color, Offset(size * 0.46f, size * 0.78f), Offset(size * 0.72f, size * 0.78f), sw * 0.7f, StrokeCap.Round)
        },
        "calendar" to sym { scope, size, color, sw ->
            scope.drawRoundRect(color, Offset(size * 0.08f, size * 0.16f), Size(size * 0.84f, size * 0.74f), CornerRadius(size * 0.12f), Stroke(width = sw))
            // Divider under the header at y 0.38, level with the outer edges of the rounded box (x
            // 0.08 to 0.92).
            scope.drawLine(color, Offset(size * 0.08f, size * 0.38f), Offset(size * 0.92f, size * 0.38f), sw, StrokeCap.Round)
            // The two binding rings run from 0.06 to 0.24, crossing the top edge of the box at
            // 0.16.
            scope.drawLine(color, Offset(size * 0.30f, size * 0.06f), Offset(size * 0.30f, size * 0.24f), sw, StrokeCap.Round)
            scope.drawLine(color, Offset(size * 0.70f, size * 0.06f), Offset(size * 0.70f, size * 0.24f), sw, StrokeCap.Round)
        },
        // Hand outline with a rectangular cuff on the left.
        "hand.thumbsdown" to sym { scope, size, color, sw ->
            val s = strokeOf(scope, sw * 0.85f)
            // Single closed outline traced clockwise from the top left, ending at (0.34, 0.52)
            // before close() joins it back to the start.
            val path = Path().apply {
                moveTo(size * 0.34f, size * 0.18f); lineTo(size * 0.74f, size * 0.18f)
                quadraticTo(size * 0.88f, size * 0.20f, size * 0.86f, size * 0.34f)
                lineTo(size * 0.80f, size * 0.58f)
                quadraticTo(size * 0.76f, size * 0.70f, size * 0.64f, size * 0.70f)
                lineTo(size * 0.52f, size * 0.70f); lineTo(size * 0.56f, size * 0.84f)
                quadraticTo(size * 0.56f, size * 0.90f, size * 0.48f, size * 0.90f)
                quadraticTo(size * 0.40f, size * 0.88f, size * 0.36f, size * 0.76f)
                lineTo(size * 0.34f, size * 0.52f); close()
            }
            scope.drawPath(path, color, style = s)
            // Cuff from x 0.10 to 0.26 and y 0.18 to 0.54, level with the top of the hand outline
            // and separate from it.
            scope.drawRect(color, Offset(size * 0.10f, size * 0.18f), Size(size * 0.16f, size * 0.36f), style = s)
        },
        "sun.max" to sym { scope, size, color, sw ->
            val s = Stroke(width = sw)
            // Disc of radius 0.20·size; rays run from radius 0.32 to 0.45, leaving a gap of
            // 0.12·size around the disc.
            val cx = size * 0.5f; val cy = size * 0.5f
            scope.drawCircle(color, size * 0.20f, Offset(cx, cy), style = s)
            for (i in 0 until 8) {
                // Steps of π/4 give 8 rays 45° apart; angle 0 points right, and since y grows
                // downward, rising angles go clockwise on screen.
                val a = i * Math.PI / 4
                val ca = cos(a).toFloat(); val sa = sin(a).toFloat()
                // For i = 2, a = π/2, so ca ≈ 0 and sa = 1, giving a ray straight down from (0.5,
                // 0.82) to (0.5, 0.95).
                scope.drawLine(color, Offset(cx + ca * size * 0.32f, cy + sa * size * 0.32f), Offset(cx + ca * size * 0.45f, cy + sa * size * 0.45f), sw, StrokeCap.Round)
            }
        },
    )

    /** Checkmark polyline in relative coords, optionally inset and blended. */
    private fun drawCheck(
        scope: DrawScope, size: Float, color: Color, sw: Float, inset: Float = 0f, blend: BlendMode = BlendMode.SrcOver,
    ) {
        // The inset moves the start right and the end left by the full inset, the middle right by
        // half. With inset 0.1 the x values become 0.26, 0.45 and 0.76; the "checkmark" entry uses
        // the default 0, giving 0.16, 0.40 and 0.86.
        val check = Path().apply {
            moveTo((0.16f + inset) * size, 0.54f * size)
            lineTo((0.40f + inset * 0.5f) * size, 0.77f * size)
            lineTo((0.86f - inset) * size, 0.24f * size)
        }
        // With the default SrcOver the check is painted normally; passing Clear would erase it out
        // of what lies below, as the filled symbols do.
        scope.drawPath(check, color, style = strokeOf(scope, sw), blendMode = blend)
    }

    // Gives painter lambdas their function type so map entries stay concise.
    private fun sym(block: (DrawScope, Float, Color, Float) -> Unit): (DrawScope, Float, Color, Float) -> Unit = block
}
