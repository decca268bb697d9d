/*
 * Draws mood indicators with Compose: a five-bar meter, a smoothed curve over a series of levels,
 * and a cartoon face. The curve and the face clamp levels to 1..5. The face picks a four-colour
 * palette and paints body, ring, glare and cheeks itself. It then calls the private DrawScope
 * helpers for eyes, brows and mouth, passing the face width in px and the px-per-unit scale. The
 * helpers place every feature at a fraction of that width, so the drawing scales with any size.
 */
package com.belnorel.app.feature.today.reference

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.hex
import kotlin.math.max
import kotlin.math.min

/** Five ascending bars (level 5 tallest). */
@Composable
fun TodayMoodMeter(
    level: Int,
    color: Color,
    modifier: Modifier = Modifier,
    width: Dp = 5.dp,
    height: Dp = 22.dp,
) {
    // The bars are bottom-aligned inside a Row of fixed height, so they rise from one shared
    // baseline.
    Row(
        modifier = modifier.height(height),
        horizontalArrangement = Arrangement.spacedBy(3.dp),
        verticalAlignment = Alignment.Bottom,
    ) {
        for (i in 1..5) {
            // Bar height grows from 34% to 100% of the height in equal 16.5% steps. With the
            // default 22dp, bar 1 is about 7.5dp, bar 3 about 14.7dp and bar 5 the full 22dp.
            val barHeight = height * ((0.34f + (i - 1) * 0.66f / 4f))
            // This empty Row serves as a solid bar. Level is not clamped here: 0 or less leaves
            // every bar faint, and above 5 fills all five.
            Row(
                modifier = Modifier
                    .width(width)
                    .height(barHeight)
                    .clip(ContinuousRoundedRectShape(width / 2))
                    .background(if (i <= level) color else color.copy(alpha = 0.16f)),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {}
        }
    }
}

/**
 * Mood curve: smooth line + soft fill + highlighted node at index [level] + dashed baseline.
 * Values in [levels] are clamped to 1..5.
 */
@Composable
fun TodayMoodCurve(
    levels: List<Int>,
    level: Int,
    color: Color,
    accent: Color,
    modifier: Modifier = Modifier,
    height: Dp = 40.dp,
) {
    Canvas(modifier = modifier.height(height)) {
        val w = size.width
        val h = size.height
        val pad = 6.dp.toPx()
        // Maps a level to a y pixel, with 5 at the top padding and 1 at h minus padding. For
        // example, with h = 100 and pad = 15, level 3 lands at 15 + 70 * 0.5 = 50.
        fun y(v: Int): Float =
            pad + (h - pad * 2) * (1f - (max(1, min(5, v)) - 1) / 4f)
        val xs = levels.size
        // Each point is centred in its own equal-width slot. With 7 levels and w = 700, the x
        // values are 50, 150 and so on up to 650. An empty list gives no points, so the division
        // never runs.
        val pts = levels.mapIndexed { i, v ->
            Offset((i + 0.5f) * w / xs, y(v))
        }
        // baseline at level 3
        val baseY = y(3)
        // A faint dashed reference line at the level-3 height, drawn as 2dp dashes with 3dp gaps.
        drawLine(
            color = color.copy(alpha = 0.16f),
            start = Offset(0f, baseY),
            end = Offset(w, baseY),
            strokeWidth = 0.6f.dp.toPx(),
            pathEffect = PathEffect.dashPathEffect(
                floatArrayOf(2.dp.toPx(), 3.dp.toPx()),
                0f,
            ),
        )
        // A single point gets no curve and no fill, only its dot.
        if (pts.size > 1) {
            val path = Path().apply {
                moveTo(pts[0].x, pts[0].y)
                for (i in 1 until pts.size) {
                    val prev = pts[i - 1]
                    val cur = pts[i]
                    val mx = (prev.x + cur.x) / 2f
                    // Both control points sit at the horizontal midpoint, one at the previous y
                    // and one at the current y. The curve therefore meets every node with a flat
                    // tangent and stays between the y values of its two neighbours.
                    cubicTo(mx, prev.y, mx, cur.y, cur.x, cur.y)
                }
            }
            // Extends the curve straight down to the bottom edge under the last point, back under
            // the first point, and closes it. The fill therefore spans only from the first slot
            // centre to the last, not the full width.
            val fillPath = Path().apply {
                addPath(path)
                lineTo(pts.last().x, h)
                lineTo(pts.first().x, h)
                close()
            }
            // The gradient runs from 7% alpha at the top to transparent at the bottom.
            drawPath(
                path = fillPath,
                brush = Brush.verticalGradient(
                    colors = listOf(color.copy(alpha = 0.07f), color.copy(alpha = 0f)),
                    startY = 0f,
                    endY = h,
                ),
            )
            drawPath(
                path = path,
                color = color.copy(alpha = 0.75f),
                style = Stroke(
                    width = 1.4f.dp.toPx(),
                    cap = StrokeCap.Round,
                    join = StrokeJoin.Round,
                ),
            )
        }
        // Here level is an index into levels, not a mood value. An index outside the list
        // highlights no node.
        pts.forEachIndexed { i, p ->
            if (i == level) {
                drawCircle(
                    color = accent,
                    radius = 4.dp.toPx(),
                    center = p,
                )
                // A 1.2dp stroke centred on a 3.4dp radius covers 2.8 to 4dp. The white ring
                // therefore sits just inside the edge of the accent disc.
                drawCircle(
                    color = Color.White.copy(alpha = 0.9f),
                    radius = 4.dp.toPx() - 0.6f.dp.toPx(),
                    center = p,
                    style = Stroke(width = 1.2f.dp.toPx()),
                )
            } else {
                drawCircle(
                    color = color.copy(alpha = 0.85f),
                    radius = 2.25f.dp.toPx(),
                    center = p,
                )
            }
        }
    }
}

/**
 * @param dimmed draws the face at 60% opacity.
 */
@Composable
fun TodayMoodFace(
    level: Int,
    faceSize: Dp,
    color: Color,
    modifier: Modifier = Modifier,
    dimmed: Boolean = false,
) {
    // s is the face size in dp units. The design numbers below, such as the 20 and 24 thresholds,
    // use these units.
    val s = faceSize.value
    val clamped = max(1, min(5, level))
    // Levels 4 and 5 share a warm palette, levels 1 and 2 share a cool one, and level 3 is
    // neutral. The four values are highlight, body mid-tone, ring tone and feature colour.
    val (hi, mid, lo, feature) = when (clamped) {
        5 -> listOf("FFEBB5", "F8C770", "DE9F3C", "6A3F1E").map { hex(it) }
        4 -> listOf("FFEBB5", "F8C770", "DE9F3C", "6A3F1E").map { hex(it) }
        3 -> listOf("F6F1E6", "DDD4C0", "BDB29A", "5A564F").map { hex(it) }
        2 -> listOf("E4E0F7", "B7B1DE", "8D86C2", "3E3A72").map { hex(it) }
        else -> listOf("E4E0F7", "B7B1DE", "8D86C2", "3E3A72").map { hex(it) }
    }
    Canvas(
        modifier = modifier
            .size(faceSize)
            .alpha(if (dimmed) 0.6f else 1f),
    ) {
        val w = size.width
        // unit is px per dp unit of the face. For example, a 48dp face at density 2 gives w = 96
        // and unit = 2.
        val unit = w / s
        // The mouth stroke is 6% of the face size but never below 1.1 units. A 48dp face gets 2.88
        // units.
        val stroke = max(1.1f, 0.06f * s) * unit

        fun sv(v: Float) = v * unit

        // body gradient + soft stroke ring
        drawCircle(
            brush = Brush.radialGradient(
                colors = listOf(hi, mid),
                center = Offset(w * 0.32f, w * 0.26f),
                radius = w * 0.85f,
            ),
            radius = w / 2f,
            center = Offset(w / 2f, w / 2f),
        )
        // The ring stroke is at least 0.8 units. Its radius is inset by half the stroke so the
        // ring stays inside the circle's bounds.
        val ringW = sv(max(0.8f, 0.04f * s))
        drawCircle(
            color = lo.copy(alpha = 0.9f),
            radius = w / 2f - ringW / 2f,
            center = Offset(w / 2f, w / 2f),
            style = Stroke(width = ringW),
        )
        // tilted top glare (faces of 20 or more)
        if (s >= 20f) {
            // The glare oval is centred at (0.3w, 0.2w), measures 0.3w by 0.16w, and is tilted -28
            // degrees about its own centre.
            rotate(degrees = -28f, pivot = Offset(w * 0.3f, w * 0.2f)) {
                drawOval(
                    color = Color.White.copy(alpha = 0.38f),
                    topLeft = Offset(w * 0.3f - w * 0.15f, w * 0.2f - w * 0.08f),
                    size = androidx.compose.ui.geometry.Size(w * 0.3f, w * 0.16f),
                )
            }
        }
        // cheeks (levels 4-5, faces of 20 or more)
        if (clamped >= 4 && s >= 20f) {
            // Two translucent cheek ovals are centred at 0.26w and 0.74w across, at 0.6w down.
            val cheek = hex("FF8C7A", 0.38f)
            drawOval(
                color = cheek,
                topLeft = Offset(w * 0.26f - w * 0.085f, w * 0.6f - w * 0.05f),
                size = androidx.compose.ui.geometry.Size(w * 0.17f, w * 0.1f),
            )
            drawOval(
                color = cheek,
                topLeft = Offset(w * 0.74f - w * 0.085f, w * 0.6f - w * 0.05f),
                size = androidx.compose.ui.geometry.Size(w * 0.17f, w * 0.1f),
            )
        }

        // eyes
        eyes(clamped, w, unit, feature)

        // brows (1-2)
        if (clamped <= 2) {
            // Brows are drawn only for the two lowest levels.
            brows(clamped, w, unit, feature)
        }

        // mouth
        mouth(clamped, w, s, stroke, feature)

        // tear (level 1)
        if (clamped == 1 && s >= 20f) {
            // A teardrop at x = 0.8w, from 0.22w to 0.37w down, built from two mirrored quadratic
            // curves.
            val tear = hex("7FB7E6", 0.9f)
            val path = Path().apply {
                moveTo(w * 0.8f, w * 0.22f)
                quadraticTo(w * 0.89f, w * 0.32f, w * 0.8f, w * 0.37f)
                quadraticTo(w * 0.71f, w * 0.32f, w * 0.8f, w * 0.22f)
            }
            drawPath(path, tear, style = Fill)
        }
    }
}

/** [s] is the face width in px, [dp] the px per face-size unit. */
private fun DrawScope.eyes(lv: Int, s: Float, dp: Float, feature: Color) {
    // Level 5 gets closed, upward-arched eyes. Every other level gets upright rounded pills.
    when (lv) {
        5 -> {
            for (cx in listOf(0.33f, 0.67f)) {
                val path = Path().apply {
                    moveTo(s * (cx - 0.085f), s * 0.46f)
                    // The control point at 0.30 puts the top of each arc at 0.38, which is
                    // 0.25*0.46 + 0.5*0.30 + 0.25*0.46. Dividing s by dp recovers the face size in
                    // units, so the stroke is 7% of it, with a minimum of 1.2 units.
                    quadraticTo(s * cx, s * 0.30f, s * (cx + 0.085f), s * 0.46f)
                }
                drawPath(
                    path = path,
                    color = feature,
                    style = Stroke(
                        width = max(1.2f, s / dp * 0.07f) * dp,
                        cap = StrokeCap.Round,
                    ),
                )
            }
        }
        else -> {
            // Pills are 0.10w wide with a corner radius of half that width, so their ends are
            // fully round. Level 3 pills are a little shorter at 0.13w. Levels 1 and 2 sit lower,
            // centred at 0.46 instead of 0.43.
            val eh = if (lv == 3) 0.13f else 0.15f
            for (cx in listOf(0.34f, 0.66f)) {
                drawRoundRect(
                    color = feature,
                    topLeft = Offset(s * cx - s * 0.05f, s * (if (lv <= 2) 0.46f else 0.43f) - s * eh / 2f),
                    size = androidx.compose.ui.geometry.Size(s * 0.10f, s * eh),
                    cornerRadius = CornerRadius(s * 0.05f),
                )
            }
        }
    }
}

/**
 * The inner brow ends stay at 0.30w down while the outer ends drop by lift, so both brows slant
 * down toward the sides. Level 1 drops further, 0.42 against 0.38.
 */
private fun DrawScope.brows(lv: Int, s: Float, dp: Float, feature: Color) {
    val lift = if (lv == 1) 0.09f else 0.05f
    val path = Path().apply {
        moveTo(s * 0.22f, s * (0.33f + lift))
        lineTo(s * 0.42f, s * 0.30f)
        moveTo(s * 0.78f, s * (0.33f + lift))
        lineTo(s * 0.58f, s * 0.30f)
    }
    drawPath(
        path = path,
        color = feature.copy(alpha = 0.9f),
        style = Stroke(
            width = max(1f, s / dp * 0.055f) * dp,
            cap = StrokeCap.Round,
        ),
    )
}

/** Quadratic mouth centred at x = 0.5; a positive [bend] curves downward (smile). */
private fun DrawScope.curveMouth(s: Float, y: Float, half: Float, bend: Float, line: Float, feature: Color) {
    val path = Path().apply {
        moveTo(s * (0.5f - half), s * y)
        // A quadratic's midpoint is halfway between its chord and its control point. A control at
        // y + 2*bend therefore puts the mouth's centre at exactly y + bend. Level 4 runs from 0.62
        // at the ends to 0.79 in the middle.
        quadraticTo(s * 0.5f, s * (y + 2 * bend), s * (0.5f + half), s * y)
    }
    drawPath(
        path = path,
        color = feature,
        style = Stroke(width = line, cap = StrokeCap.Round),
    )
}

/** [sPt] is the face size in dp units, [line] the stroke width in px. */
private fun DrawScope.mouth(lv: Int, s: Float, sPt: Float, line: Float, feature: Color) {
    // Level 5 is a filled open grin between a chord at 0.58 and a curve that dips to 0.78. A
    // tongue oval centred at 0.745 is added only on faces of 24 units or more.
    when (lv) {
        5 -> {
            val path = Path().apply {
                moveTo(s * 0.28f, s * 0.58f)
                quadraticTo(s * 0.5f, s * 0.40f + s * 0.58f, s * 0.72f, s * 0.58f)
                close()
            }
            drawPath(path, feature, style = Fill)
            if (sPt >= 24f) {
                drawOval(
                    color = hex("FF8C7A"),
                    topLeft = Offset(s * 0.5f - s * 0.1f, s * 0.745f - s * 0.045f),
                    size = androidx.compose.ui.geometry.Size(s * 0.2f, s * 0.09f),
                )
            }
        }
        4 -> curveMouth(s, 0.62f, 0.17f, 0.17f, line, feature)
        3 -> {
            // The neutral level uses a straight line from 0.38w to 0.62w at 0.66w down.
            drawLine(
                color = feature,
                start = Offset(s * 0.38f, s * 0.66f),
                end = Offset(s * 0.62f, s * 0.66f),
                strokeWidth = line,
                cap = StrokeCap.Round,
            )
        }
        // A negative bend raises the centre above the ends, giving a frown. Level 2 goes from 0.68
        // at the ends to 0.58 in the middle, and level 1 from 0.72 to 0.55.
        2 -> curveMouth(s, 0.68f, 0.14f, -0.1f, line, feature)
        else -> curveMouth(s, 0.72f, 0.17f, -0.17f, line, feature)
    }
}
