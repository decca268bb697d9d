/*
 * Draws a five-level mood face on a Canvas. The composable clamps the level and fades the whole
 * canvas when dimmed, then hands off to one DrawScope routine. That routine paints the plate, rim,
 * glint, cheeks, eyes, brows, mouth and extras in that order, so later shapes cover earlier ones.
 * Every coordinate is a fraction of the side length in dp, converted to pixels by px at the draw
 * call. Small faces skip decoration: the glint, blush and sweat drop need at least 20 dp, and the
 * tongue needs 24 dp.
 */
package com.belnorel.app.feature.mindtrace.pet

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import com.belnorel.app.design.hex

/**
 * The pet's mood face. [level] 1–5 (1 sad → 5 ecstatic), clamped to that range;
 * [dim] draws the face at reduced alpha. [color] is not used by the drawing.
 */
@Composable
fun PetMoodFace(level: Int, size: Dp, color: Color, modifier: Modifier = Modifier, dim: Boolean = false) {
    // Out-of-range levels fall to the nearest end, so 0 draws the level 1 face and 9 draws the
    // level 5 face.
    val lv = level.coerceIn(1, 5)
    Canvas(
        modifier
            .size(size)
            .alpha(if (dim) 0.6f else 1f),
    ) {
        // size.value is the dp number, not pixels, and density is the DrawScope's own, so px turns
        // dp into pixels: 48 dp at density 2 gives a 96 px face.
        drawMoodFace(lv, size.value, density)
    }
}

private fun DrawScope.drawMoodFace(lv: Int, s: Float, density: Float) {
    fun px(v: Float) = v * density
    val warm = lv == 3
    val big = lv == 4

    // ── face plate ──
    val plate = hex(if (warm) "F6F1E6" else if (big || lv == 5) "FFEBB5" else "E4E0F7")
    val plateEdge = hex(if (warm) "DDD4C0" else if (big || lv == 5) "F8C770" else "B7B1DE")
    val edge = hex(if (warm) "BDB29A" else if (big || lv == 5) "DE9F3C" else "8D86C2")
    val ink = hex(if (warm) "5A564F" else if (big || lv == 5) "6A3F1E" else "3E3A72")
    val pad = 0.06f * s
    // Mouth stroke width in dp has a floor of 1.1, so at s = 10 the pad of 0.6 becomes 1.1.
    val strokeW = pad.coerceAtLeast(1.1f)
    drawCircle(
        Brush.radialGradient(listOf(plate, plateEdge), Offset(px(0.32f * s), px(0.26f * s)), px(0.85f * s)),
        radius = px(s / 2f),
        center = Offset(px(s / 2f), px(s / 2f)),
    )
    drawCircle(
        edge.copy(alpha = 0.9f),
        radius = px(s / 2f - (0.04f * s).coerceAtLeast(0.8f) / 2f),
        center = Offset(px(s / 2f), px(s / 2f)),
        style = Stroke(width = px((0.04f * s).coerceAtLeast(0.8f))),
    )
    val blush = hex("FF8C7A")
    // highlight glint
    if (s >= 20f) {
        val glint = Offset(px(s * .3f), px(s * .2f))
        val cs = drawContext.size
        // The rotation about the glint centre must apply only to this oval, and the finally block
        // restores the canvas and the recorded size even if drawing throws.
        drawContext.canvas.save()
        try {
            drawContext.transform.rotate(degrees = -28f, pivot = glint)
            drawOval(
                Color.White.copy(alpha = 0.38f),
                topLeft = Offset(px(s * .3f - (s * .3f) / 2f), px(s * .2f - (s * .16f) / 2f)),
                size = Size(px(s * .3f), px(s * .16f)),
            )
        } finally {
            drawContext.canvas.restore()
            drawContext.size = cs
        }
    }
    if (lv >= 4 && s >= 20f) {
        // Cheeks sit pad inward from 0.2 and 0.8 of the width, so they move toward the centre as
        // the face grows.
        for (bx in listOf(s * .2f + pad, s * .8f - pad)) {
            drawOval(
                blush.copy(alpha = 0.38f),
                topLeft = Offset(px(bx - (s * .17f) / 2f), px(s * .6f - (s * .1f) / 2f)),
                size = Size(px(s * .17f), px(s * .1f)),
            )
        }
    }

    // ── eyes ── closed happy arcs (5) / rounded pills
    if (lv == 5) {
        for (cx in listOf(0.33f, 0.67f)) {
            val p = Path()
            p.moveTo(px(s * (cx - 0.085f)), px(0.46f * s))
            // The control point at 0.30 lifts each arc's midpoint to 0.38, above its 0.46 ends,
            // giving an upturned closed eye.
            p.quadraticTo(px(cx * s), px(0.30f * s), px((cx + 0.085f) * s), px(0.46f * s))
            drawPath(p, ink, style = Stroke(width = px(maxOf(1.2f, 0.07f * s)), cap = StrokeCap.Round))
        }
    } else {
        val ey = if (lv <= 2) 0.46f else 0.43f
        val h = if (lv == 3) 0.13f else 0.15f
        for (cx in listOf(0.34f, 0.66f)) {
            val w = 0.10f * s
            drawRoundRect(
                ink,
                topLeft = Offset(px(cx * s - w / 2f), px(ey * s - h * s / 2f)),
                size = Size(px(w), px(h * s)),
                cornerRadius = CornerRadius(px(minOf(w, h * s) / 2f)),
            )
        }
    }
    if (lv <= 2) { // worry brows
        val bw = if (lv == 1) 0.09f else 0.05f
        val lines = Path().apply {
            // Outer ends sit bw below the inner ends' 0.33 baseline, so level 1 brows slant more
            // steeply than level 2 brows.
            moveTo(px(0.22f * s), px((0.33f + bw) * s)); lineTo(px(0.42f * s), px(0.30f * s))
            moveTo(px(0.78f * s), px((0.33f + bw) * s)); lineTo(px(0.58f * s), px(0.30f * s))
        }
        drawPath(lines, ink.copy(alpha = 0.9f), style = Stroke(width = px(maxOf(1f, 0.055f * s)), cap = StrokeCap.Round))
    }

    // quadratic smile path; cy = mouth center y (fraction), bend positive = smile.
    fun curveMouth(cyF: Float, half: Float, bend: Float) {
        val p = Path().apply {
            moveTo(px((0.5f - half) * s), px(cyF * s))
            // The curve's midpoint lands at cyF + bend, halfway to the control point. With y
            // growing downward, level 4's 0.62 and 0.17 put it at 0.79, a smile, while a negative
            // bend gives a frown.
            quadraticTo(px(0.5f * s), px((cyF + 2f * bend) * s), px((0.5f + half) * s), px(cyF * s))
        }
        drawPath(p, ink, style = Stroke(width = px(strokeW), cap = StrokeCap.Round))
    }

    // ── mouth ── frown / slight frown / flat line / smile / wide open
    when (lv) {
        1 -> curveMouth(0.72f, 0.17f, -0.17f)
        2 -> curveMouth(0.68f, 0.14f, -0.10f)
        3 -> {
            val p = Path().apply {
                moveTo(px(0.38f * s), px(0.66f * s))
                lineTo(px(0.62f * s), px(0.66f * s))
            }
            drawPath(p, ink, style = Stroke(width = px(strokeW), cap = StrokeCap.Round))
        }
        4 -> curveMouth(0.62f, 0.17f, 0.17f)
        else -> {
            // 🤩 wide open mouth
            val m = Path().apply {
                moveTo(px(0.28f * s), px(0.58f * s))
                quadraticTo(px(0.5f * s), px(0.4f * s + 0.58f * s), px(0.72f * s), px(0.58f * s))
                // Closing the path joins the curve's ends with a straight top edge, giving a
                // filled half-moon whose lowest point is 0.78.
                close()
            }
            drawPath(m, ink)
            if (s >= 24f) {
                val tongue = hex("FF8C7A")
                drawOval(tongue, topLeft = Offset(px(s * .5f - (s * .2f) / 2f), px(s * .745f - (s * .09f) / 2f)), size = Size(px(s * .2f), px(s * .09f)))
            }
        }
    }
    // ── extras ──
    if (lv == 1 && s >= 20f) { // sweat drop
        val cx = s * .8f
        val cy = s * .22f
        val drop = Path().apply {
            moveTo(px(cx), px(cy))
            // Two mirrored curves run from the top point to a tip 0.15 below and back, forming a
            // teardrop.
            quadraticTo(px(cx + s * .09f), px(cy + s * .1f), px(cx), px(cy + s * .15f))
            quadraticTo(px(cx - s * .09f), px(cy + s * .1f), px(cx), px(cy))
        }
        drawPath(drop, hex("7FB7E6").copy(alpha = 0.9f))
    }
}
