/*
 * Draws weather over a scene card, and a small line-art icon for the same weather kinds.
 * TodayWeatherLayer stacks a full-canvas tint from WeatherTint under one layer per kind; only the
 * sun path wraps its tint and disc in tamedTopBarLight. Animated layers get a timeline value t
 * from ReferenceTimeline and recompute every particle from t and from ReferenceSeededRandom draws
 * made inside each draw call. Still parts use ReferenceStill. Larger `amount` values raise counts,
 * speeds and alpha, and above 0.6 they add extras such as ripples, shafts, motes, drift lines and
 * darker dust; TodayWeatherGlyph draws its icon in dp units and shares only the kind and that 0.6
 * threshold.
 */
package com.belnorel.app.feature.tools.todayreference

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin

import com.belnorel.app.core.api.TodayWeatherKind
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.hex
import com.belnorel.app.feature.today.scene.inkEllipsePath
import com.belnorel.app.feature.today.scene.inkLinear
import com.belnorel.app.feature.today.scene.inkRadial
import com.belnorel.app.feature.today.scene.inkRectPath
import com.belnorel.app.shared.rememberReduceMotion

/**
 * Animated weather layer drawn over the scene: a tint for the kind plus its
 * own particle/motion layer. The sun tint and disc are confined by the top
 * bar light taming.
 */
@Composable
fun TodayWeatherLayer(
    kind: TodayWeatherKind,
    amount: Double,
    width: Dp,
    height: Dp,
    top: Float, // y of the card top
    dark: Boolean,
    modifier: Modifier = Modifier,
    /** Sun-only: passed to the top bar light taming and dims the sun glow. */
    highlight: Boolean = false,
) {
    Box(modifier.size(width, height)) {
        // Sun is the only kind whose tint and own layer sit inside tamedTopBarLight; the inner Box
        // gets the full size so that modifier covers the same area as the canvases, and
        // height.value passes the height in dp as a plain float.
        if (kind == TodayWeatherKind.sun) {
            Box(Modifier.size(width, height).tamedTopBarLight(highlight, height.value)) {
                WeatherTint(kind, amount, width, height)
                SunLayer(amount, width, height, top, highlight)
            }
        } else {
            WeatherTint(kind, amount, width, height)
        }
        // Runs after the tint in the same Box, so particles paint over it; sun has no work here
        // because SunLayer already ran inside the tamed box.
        when (kind) {
            TodayWeatherKind.rain -> RainLayer(amount, width, height, top, dark)
            TodayWeatherKind.sun -> {
                // drawn above
            }
            TodayWeatherKind.wind -> WindLayer(amount, width, height)
            TodayWeatherKind.frost -> FrostLayer(amount, width, height, top)
            TodayWeatherKind.cloud -> CloudLayer(amount, width, height, top)
        }
    }
}

/**
 * Whole-canvas atmospheric tint per weather kind; wind has none.
 */
@Composable
private fun WeatherTint(kind: TodayWeatherKind, amount: Double, width: Dp, height: Dp) {
    // Returning before ReferenceStill means wind creates no tint canvas at all; the wind branch in
    // the when below is never reached.
    if (kind == TodayWeatherKind.wind) return
    val strength = amount.toFloat()
    ReferenceStill(width, height) { ink, size ->
        val w = size.width
        val h = size.height
        val rect = inkRectPath(0f, 0f, w, h)
        when (kind) {
            // Top alpha grows with amount, from 0.22 at 0 to 0.38 at 1, fading to a fixed 0.08 at
            // the bottom edge.
            TodayWeatherKind.rain -> { // blue-gray wash from the top
                val list = listOf(
                    hex("6F7FA3", 0.22f + 0.16f * strength),
                    hex("8E9AB5", 0.08f),
                )
                ink.fill(rect, inkLinear(list, Offset(w / 2f, 0f), Offset(w / 2f, h)))
            }
            TodayWeatherKind.sun -> { // warm additive wash from the top right
                // Blend and blur are read before the change and put back in finally together with
                // the canvas restore, so the Plus blend cannot carry over into later fills on this
                // ink even if fill throws.
                val prevBlur = ink.blurSigma
                val prevBlend = ink.blend
                ink.canvas.save()
                try {
                    ink.blend = BlendMode.Plus
                    // Gradient runs diagonally from the top-right corner to the bottom-left, with
                    // corner alpha from 0.10 to 0.24.
                    ink.fill(
                        rect,
                        inkLinear(listOf(hex("FFD9A3", 0.10f + 0.14f * strength), Color.Transparent), Offset(w, 0f), Offset(0f, h)),
                    )
                } finally {
                    ink.canvas.restore()
                    ink.blurSigma = prevBlur
                    ink.blend = prevBlend
                }
            }
            TodayWeatherKind.wind -> Unit // early return above
            TodayWeatherKind.frost -> { // cool lift from below
                // Transparent over the top half, whitening toward the bottom edge.
                val list = listOf(Color.Transparent, hex("EAF0F6", 0.10f + 0.16f * strength))
                ink.fill(rect, inkLinear(list, Offset(w / 2f, h / 2f), Offset(w / 2f, h)))
            }
            TodayWeatherKind.cloud -> { // dust from above
                // Mirror of frost: grey at the top fades out by mid height.
                val list = listOf(hex("8A8893", 0.14f + 0.16f * strength), Color.Transparent)
                ink.fill(rect, inkLinear(list, Offset(w / 2f, 0f), Offset(w / 2f, h / 2f)))
            }
        }
    }
}

/**
 * Takes a box by its top-left corner and size and converts it to centre and radii; for example
 * (10, 20, 4, 2) becomes centre (12, 21) with radii 2 and 1.
 */
fun refEllipse(x: Double, y: Double, w: Double, h: Double): Path {
    return inkEllipsePath((x + w / 2).toFloat(), (y + h / 2).toFloat(), (w / 2).toFloat(), (h / 2).toFloat())
}

private fun linePath(x1: Double, y1: Double, x2: Double, y2: Double): Path =
    Path().apply { moveTo(x1.toFloat(), y1.toFloat()); lineTo(x2.toFloat(), y2.toFloat()) }

@Composable
private fun RainLayer(amount: Double, width: Dp, height: Dp, top: Float, dark: Boolean) {
    ReferenceTimeline(width, height) { t, ink, size ->
        val rng = ReferenceSeededRandom(11)
        // At amount 0.5 this gives 140 drops, speed 710, slant 0.29 and length 17.
        val count = (60 + 160 * amount).toInt()
        val speed = 520 + 380 * amount
        val slant = 0.18 + 0.22 * amount
        val len = 10 + 14 * amount
        val gray = hex(if (dark) "C9D3E6" else "E8EEF7") // quiet gray ink
        val w = size.width.toDouble(); val h = size.height.toDouble()
        repeat(count) {
            val sx = rng.next() * w; val sy = rng.next() * h
            val vel = 0.7 + rng.next() * 0.6 // per-drop speed factor
            // For a non-negative sum the remainder lies in [0, h + len), so after subtracting len
            // a drop runs from -len down to h and re-enters above the top edge once past the
            // bottom.
            val y = (sy + t * speed * vel) % (h + len) - len
            // Kotlin's % keeps the dividend's sign, so x can be negative and is wrapped by adding
            // w; with w 300, sx 10, y 100 and slant 0.3 the value is -20, then 280.
            val x = (sx - y * slant) % w
            val aa = if (x < 0) x + w else x
            // Each streak runs from its head back by len × slant and down by len; alpha from 0.43
            // to 0.61 follows the per-drop speed, so faster drops look brighter.
            ink.stroke(
                linePath(aa, y, aa - len * slant, y + len),
                gray.copy(alpha = (0.22 + 0.3 * vel).toFloat()),
                0.9f,
            )
        }
        // Eighteen rings fill the upper half of the area below top; phase cycles from 0 to 1, and
        // the random offset of up to 10 keeps the rings out of step.
        if (amount > 0.6) { // ripple rings below the card top
            val rng2 = ReferenceSeededRandom(29)
            repeat(18) {
                val cx = rng2.next() * w
                val cy = top + rng2.next() * (h - top) * 0.5
                val phase = ((t * 1.6) + rng2.next() * 10) % 1.0
                val r = 2 + 7 * phase
                // Each ring grows from radius 2 to 9 as an ellipse 2r wide and 0.7r tall, while
                // its alpha fades from 0.35 to 0.
                ink.stroke(
                    refEllipse(cx - r, cy - r * 0.35, r * 2, r * 0.7),
                    Color.White.copy(alpha = (0.35 * (1 - phase)).toFloat()),
                    0.7f,
                )
            }
        }
    }
}

@Composable
private fun SunLayer(amount: Double, width: Dp, height: Dp, top: Float, highlight: Boolean) {
    // Reduce motion removes only the motes; the disc and shafts are static and always drawn.
    val reduceMotion = rememberReduceMotion()
    // Disc centre: right of centre, above the card top.
    val sx = (width.value * 0.80).toDouble()
    // Geometry uses the dp values of width and height and the top value as given; width 360,
    // height 200, top 150 and amount 1 give centre (288, 45) and radius 124.
    val sy = (top * 0.30).toDouble()
    val sr = (height.value * (0.36 + 0.26 * amount)).toDouble()
    ReferenceStill(width, height) { ink, size ->
        val prevBlur = ink.blurSigma
        val prevBlend = ink.blend
        ink.canvas.save()
        try {
            ink.blend = BlendMode.Plus
            // Additive radial glow; slightly dimmer when highlight is on.
            val bloomA = if (highlight) 0.42 + 0.2 * amount else 0.55 + 0.25 * amount
            ink.fill(
                refEllipse(sx - sr, sy - sr, sr * 2, sr * 2),
                inkRadial(
                    listOf(hex("FFF1CF", bloomA.toFloat()), hex("FFD9A3", 0.18f), Color.Transparent),
                    Offset(sx.toFloat(), sy.toFloat()),
                    sr.toFloat(),
                ),
            )
            // Four shafts at -58, -67, -76 and -85 degrees, 26 to 56 wide and 1.2 × height long,
            // each filled in a frame translated to the disc centre x and half a length above the
            // disc centre, then rotated.
            if (amount > 0.6) { // long soft shafts
                repeat(4) { i ->
                    val angle = -58.0 - i * 9
                    val w = 26 + i * 10.0; val l = height.value * 1.2
                    // The inner save/restore brackets each shaft's translate and rotate, so every
                    // shaft is placed from the same starting frame; the outer finally still
                    // restores the Plus blend set above.
                    val shaftBlur = ink.blurSigma
                    val shaftBlend = ink.blend
                    ink.canvas.save()
                    try {
                        ink.translate(sx.toFloat(), (sy - l / 2).toFloat())
                        ink.rotateDegrees(angle)
                        ink.fill(
                            inkRectPath((-w / 2).toFloat(), 0f, w.toFloat(), l.toFloat()),
                            inkLinear(
                                listOf(hex("FFF3DA", 0.22f), Color.Transparent),
                                Offset(0f, 0f),
                                Offset(0f, l.toFloat()),
                            ),
                        )
                    } finally {
                        ink.canvas.restore()
                        ink.blurSigma = shaftBlur
                        ink.blend = shaftBlend
                    }
                }
            }
        } finally {
            ink.canvas.restore()
            ink.blurSigma = prevBlur
            ink.blend = prevBlend
        }
    }
    // Motes appear only when motion is allowed and amount > 0.6; their positions never change with
    // t, only their alpha.
    if (!reduceMotion && amount > 0.6) { // twinkling motes
        ReferenceTimeline(width, height) { t, ink2, size2 ->
            val rng = ReferenceSeededRandom(17)
            val gold = hex("FFF6E0")
            val w = size2.width.toDouble(); val h = size2.height.toDouble()
            repeat(40) {
                // y0 in [0, 6) is used only as a twinkle phase; the y position comes from the next
                // draw and stays in the top 70% of the area below top.
                val x = rng.next() * w; val y0 = rng.next() * 6
                val y = (top + rng.next() * (h - top) * 0.7)
                // tw stays in [0, 1], so alpha ranges from 0.08 to 0.22.
                val tw = 0.5 + 0.5 * sin(t * 1.4 + y0)
                ink2.fill(refEllipse(x, y, 2.0, 2.0), gold.copy(alpha = (0.08 + 0.14 * tw).toFloat()))
            }
        }
    }
}

@Composable
private fun WindLayer(amount: Double, width: Dp, height: Dp) {
    ReferenceTimeline(width, height) { t, ink, size ->
        val rng = ReferenceSeededRandom(23)
        // Amount 0 gives 10 streaks at speed 90; amount 1 gives 28 at speed 250.
        val n = (10 + 18 * amount).toInt()
        val speed = 90 + 160 * amount
        val w = size.width.toDouble(); val h = size.height.toDouble()
        repeat(n) {
            val x0 = rng.next() * w; val y = 10 + rng.next() * h * 0.85
            val len = 40 + rng.next() * 90 * (amount + 0.5)
            // Same wrap as rain but horizontal over w + len, so a streak slides in from x = -len;
            // each streak has its own speed factor from 0.6 to 1.4.
            val x = (x0 + t * speed * (0.6 + 0.8 * rng.next())) % (w + len) - len
            val path = Path().apply {
                moveTo(x.toFloat(), y.toFloat())
                // The control point sits 5 below the midpoint, and the curve ends 3 above its
                // start.
                quadraticTo((x + len * 0.5).toFloat(), (y + 5).toFloat(), (x + len).toFloat(), (y - 3).toFloat())
            }
            // Every third streak (indices 0, 3, 6 …) is drawn at 0.30 alpha, the rest at 0.18.
            ink.stroke(path, Color.White.copy(alpha = if (it % 3 == 0) 0.30f else 0.18f), 0.9f, StrokeCap.Round)
        }
        // A second generator with its own seed keeps the leaf draws independent of how many
        // streaks consumed the first one.
        val rng2 = ReferenceSeededRandom(31)
        repeat((8 + 22 * amount).toInt()) {
            val x = rng2.next() * w; val y = rng2.next() * h
            // Leaves move at 1.3 × the streak speed times 0.8 to 1.7 and wrap on w only, so they
            // reappear at the left edge rather than entering from off-canvas; syd bobs by up to 9
            // either way.
            val sx = (x + t * speed * 1.3 * (0.8 + 0.9 * rng2.next())) % w
            val syd = y + 9 * sin(t * 2.2 + rng2.next() * 10)
            ink.fill(refEllipse(sx, syd, 4.0, 2.2), hex("B7C58F", 0.55f))
        }
    }
}

@Composable
private fun FrostLayer(amount: Double, width: Dp, height: Dp, top: Float) {
    Box(Modifier.size(width, height)) {
        // Static white gradient below the card top.
        ReferenceStill(width, height) { ink, size ->
            val w = size.width; val h = size.height
            // The rectangle starts at top, so the card area above stays clear; bottom alpha ranges
            // from 0.18 to 0.40.
            ink.fill(
                inkRectPath(0f, top, w, h - top),
                inkLinear(
                    listOf(Color.Transparent, Color.White.copy(alpha = (0.18 + 0.22 * amount).toFloat())),
                    Offset(0f, top),
                    Offset(0f, h),
                ),
            )
        }
        ReferenceTimeline(width, height) { t, ink, size ->
            val rng = ReferenceSeededRandom(41)
            // From 50 sparkles at amount 0 to 160 at amount 1.
            val n = (50 + 110 * amount).toInt()
            val w = size.width.toDouble(); val h = size.height.toDouble()
            repeat(n) {
                val x = rng.next() * w
                val depth = rng.next()
                val y = top + (h - top) * depth
                // Depth drives y, brightness and size together: lower sparkles reach 0.70 alpha
                // and radius 2.4. The max with 0 keeps each sparkle dark for the negative half of
                // its sine.
                val tw = max(0.0, sin(t * 0.9 + rng.next() * 12)) * (0.25 + 0.45 * depth)
                val r = 1 + depth * 1.4
                ink.fill(refEllipse(x, y, r, r), Color.White.copy(alpha = tw.toFloat()))
            }
            // Above 0.6, eight thin lines above the card top drift right by 60 per unit of t, each
            // wrapping over w + len.
            if (amount > 0.6) {
                val rng2 = ReferenceSeededRandom(43)
                repeat(8) {
                    val x = rng2.next() * w
                    val y = rng2.next() * top
                    val len = 30 + rng2.next() * 60
                    val xx = (x + 60 * t) % (w + len) - len
                    ink.stroke(linePath(xx, y, xx + len, y - 1), Color.White.copy(alpha = 0.16f), 0.7f)
                }
            }
        }
    }
}

@Composable
private fun CloudLayer(amount: Double, width: Dp, height: Dp, top: Float) {
    ReferenceTimeline(width, height) { t, ink, size ->
        val rng = ReferenceSeededRandom(53)
        // Amount 0 gives 4 clouds at speed 6; amount 1 gives 9 at speed 14.
        val n = (4 + 5 * amount).toInt()
        val speed = 6 + 8 * amount
        // The colour switches to a darker grey above 0.6 instead of blending gradually.
        val dust = hex(if (amount > 0.6) "B9B7BE" else "E9E6EA")
        val w = size.width.toDouble()
        repeat(n) { i ->
            val x0 = rng.next() * w
            // Clouds stay in a band from 14 to 14 + 0.42 × top, above the card.
            val y = 14 + rng.next() * top * 0.42
            val len = 90 + rng.next() * 140 * (amount + 0.6)
            // This h is the puff height, 0.26 to 0.38 of its length, not the canvas height.
            val h = len * (0.26 + rng.next() * 0.12)
            val x = (x0 + t * speed * (0.5 + rng.next())) % (w + len) - len
            // Odd-index clouds get 75% of the alpha; at amount 1 that is 0.435 against 0.58.
            val c = dust.copy(alpha = ((0.28 + 0.30 * amount) * if (i % 2 == 0) 1.0 else 0.75).toFloat())
            // Three overlapping ellipses in the same colour: a wide base and two smaller lobes
            // raised above it, starting at 22% and 50% of its length.
            ink.fill(refEllipse(x, y, len, h), c)
            ink.fill(refEllipse(x + len * 0.22, y - h * 0.45, len * 0.55, h * 1.1), c)
            ink.fill(refEllipse(x + len * 0.5, y - h * 0.20, len * 0.45, h * 0.9), c)
        }
    }
}

// ── Weather glyph ─────

@Composable
fun TodayWeatherGlyph(
    kind: TodayWeatherKind,
    amount: Double,
    modifier: Modifier = Modifier,
    size: Dp = 22.dp,
    ink: Color = BiographyStyle.ink2,
) {
    // Inside the lambda `size` is the Dp parameter, because a function parameter wins over
    // DrawScope's size property, so s is the side in dp and everything is scaled by density around
    // the origin; at 22 dp the line width is 1.375.
    Canvas(modifier.size(size)) {
        // Drawn in dp units, scaled up by the density.
        val s = size.value
        val sc = this.density
        scale(sc, sc, Offset.Zero) {
            val line = max(1f, s / 16f)
            val stroke = Stroke(width = line, cap = StrokeCap.Round, join = StrokeJoin.Round)
            when (kind) {
                TodayWeatherKind.rain -> {
                    // A cloud height of 0.72s puts its base at 0.576s, leaving room for drops
                    // running from 0.70s to 0.92s.
                    glyphCloud(s, s * 0.72f, ink, line)
                    val n = if (amount > 0.6) 3 else 2
                    repeat(n) { i ->
                        val x = s * (0.32f + i * 0.18f + if (n == 2) 0.09f else 0f)
                        val dx = s * 0.06f
                        drawPath(
                            Path().apply {
                                moveTo(x, s * 0.70f)
                                lineTo(x - dx, s * 0.92f)
                            },
                            ink,
                            style = stroke,
                        )
                    }
                }
                TodayWeatherKind.sun -> {
                    // Rays run from r + 2 line to r + 4.2 line, evenly spaced starting at angle 0,
                    // pointing right.
                    val r = s * (if (amount > 0.6) 0.22f else 0.17f)
                    drawCircle(ink, r, Offset(s / 2, s / 2), style = Stroke(width = line))
                    val spikes = if (amount > 0.6) 8 else 6
                    repeat(spikes) { i ->
                        val a = i.toDouble() / spikes * PI * 2
                        drawPath(
                            Path().apply {
                                moveTo(s / 2 + (cos(a) * (r + line * 2)).toFloat(), s / 2 + (sin(a) * (r + line * 2)).toFloat())
                                lineTo(s / 2 + (cos(a) * (r + line * 4.2f)).toFloat(), s / 2 + (sin(a) * (r + line * 4.2f)).toFloat())
                            },
                            ink,
                            style = stroke,
                        )
                    }
                }
                TodayWeatherKind.wind -> {
                    val n = if (amount > 0.6) 3 else 2
                    repeat(n) { i ->
                        val y = s * (0.32f + i * 0.18f)
                        // Lengths alternate between 0.62s and 0.50s, and each line ends in a hook
                        // that curls up by 0.14s.
                        val len = s * (0.62f - (i % 2) * 0.12f)
                        drawPath(
                            Path().apply {
                                moveTo(s * 0.16f, y)
                                lineTo(s * 0.16f + len, y)
                                quadraticTo(s * 0.16f + len + s * 0.12f, y - s * 0.02f, s * 0.16f + len, y - s * 0.14f)
                            },
                            ink,
                            style = stroke,
                        )
                    }
                }
                // Six arms at 60° steps; above 0.6 each arm gets two side branches at 62% of its
                // length, 0.9 rad to either side and 0.26r long, in a thinner stroke.
                TodayWeatherKind.frost -> {
                    val r = s * 0.36f
                    repeat(6) { i ->
                        val a = i.toDouble() / 6 * PI * 2
                        drawPath(
                            Path().apply {
                                moveTo(s / 2, s / 2)
                                lineTo(s / 2 + (cos(a) * r).toFloat(), s / 2 + (sin(a) * r).toFloat())
                            },
                            ink,
                            style = stroke,
                        )
                        if (amount > 0.6) {
                            for (side in listOf(-1.0, 1.0)) {
                                val sd = a + side * 0.9
                                val tip = Offset(s / 2 + (cos(a) * r * 0.62).toFloat(), s / 2 + (sin(a) * r * 0.62).toFloat())
                                drawPath(
                                    Path().apply {
                                        moveTo(tip.x, tip.y)
                                        lineTo(tip.x + (cos(sd) * r * 0.26).toFloat(), tip.y + (sin(sd) * r * 0.26).toFloat())
                                    },
                                    ink,
                                    style = Stroke(line * 0.8f, cap = StrokeCap.Round, join = StrokeJoin.Round),
                                )
                            }
                        }
                    }
                }
                TodayWeatherKind.cloud -> {
                    // The cloud is taller here (0.9s) with its base at 0.72s; heavy cover adds a
                    // line beneath it at 0.86s.
                    glyphCloud(s, s * 0.9f, ink, line)
                    if (amount > 0.6) {
                        drawPath(
                            Path().apply {
                                moveTo(s * 0.28f, s * 0.86f)
                                lineTo(s * 0.78f, s * 0.86f)
                            },
                            ink,
                            style = stroke,
                        )
                    }
                }
            }
        }
    }
}

/** Outline cloud path, scaled to the glyph size. */
private fun DrawScope.glyphCloud(w: Float, h: Float, color: Color, lw: Float) {
    // The outline starts at the bottom left and runs along the base; because forceMoveTo is false,
    // a straight segment joins each arc to the previous end, and close returns to the start.
    val path = Path().apply {
        moveTo(w * 0.24f, h * 0.80f)
        lineTo(w * 0.78f, h * 0.80f)
        swiftArc(w * 0.78f, h * 0.62f, h * 0.18f, 90f, -90f)
        swiftArc(w * 0.55f, h * 0.44f, h * 0.24f, 20f, -160f)
        swiftArc(w * 0.30f, h * 0.60f, h * 0.20f, -100f, 90f)
        close()
    }
    drawPath(path, color, style = Stroke(width = lw, cap = StrokeCap.Round, join = StrokeJoin.Round))
}

private fun Path.swiftArc(cx: Float, cy: Float, radius: Float, startDegrees: Float, endDegrees: Float) {
    // Sweep from start to end, always taken as a non-positive (counter-clockwise) angle.
    var sweep = endDegrees - startDegrees
    while (sweep > 0f) sweep -= 360f
    arcTo(Rect(cx - radius, cy - radius, cx + radius, cy + radius), startDegrees, sweep, false)
}
