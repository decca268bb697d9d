/*
 * Draws a cartoon mood face on a Compose Canvas for a level clamped to 1..5. The level picks a
 * four-colour palette, then the face, rim, highlight, blush, eyes, brows, mouth and tear are
 * painted in that order, so later features sit on top. All geometry is written as fractions of the
 * size in dp and converted to pixels, so the face scales with size. Faces under 20 dp skip the
 * decorative details.
 */
package com.belnorel.app.feature.mindtrace.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.unit.Dp
import com.belnorel.app.design.hex
import kotlin.math.max
import kotlin.math.min

@Composable
fun TodayMoodFace(level: Int, size: Dp, color: Color = Color.Unspecified, modifier: Modifier = Modifier, dimmed: Boolean = false) {
    // Out-of-range levels are clamped, so 0 draws level 1 and 9 draws level 5, and every branch
    // below has a case to match.
    val lvl = level.coerceIn(1, 5)
    Canvas(modifier = modifier.size(size).alpha(if (dimmed) 0.6f else 1f)) {
        // Coordinates are worked out in dp units and turned into canvas pixels only here, by
        // multiplying by the screen density.
        fun px(v: Float) = v * density
        // s is the size in dp, not pixels; for 40.dp on a 2.0-density screen, s is 40 and px(s *
        // 0.5f) is 40 px.
        val s = size.value
        // Levels 1 and 2 share one palette, and levels 4 and 5 share another through the else
        // branch.
        val faceFill = hex(when (lvl) { 1 -> "E4E0F7"; 2 -> "E4E0F7"; 3 -> "F6F1E6"; else -> "FFEBB5" })
        val rim = hex(when (lvl) { 1 -> "B7B1DE"; 2 -> "B7B1DE"; 3 -> "DDD4C0"; else -> "F8C770" })
        val shade = hex(when (lvl) { 1 -> "8D86C2"; 2 -> "8D86C2"; 3 -> "BDB29A"; else -> "DE9F3C" })
        val line = hex(when (lvl) { 1 -> "3E3A72"; 2 -> "3E3A72"; 3 -> "5A564F"; else -> "6A3F1E" })

        // ── 面部主体球(按等级换色) ─────────────────────────
        val r = s / 2f
        // The gradient centre sits up and to the left, so the face looks lit from that side and
        // darkens toward the rim colour.
        drawCircle(Brush.radialGradient(listOf(faceFill, rim), center = Offset(px(s * 0.32f), px(s * 0.26f)), radius = px(s * 0.85f)), radius = px(r), center = Offset(px(r), px(r)))
        // 描边
        drawCircle(shade.copy(alpha = 0.9f), radius = px(r - max(0.8f, s * 0.04f) / 2f), center = Offset(px(r), px(r)), style = Stroke(width = px(max(0.8f, s * 0.04f))))

        if (s >= 20f) {
            // ① 斜上方半透明椭圆高光(各档都有)
            val hl = 0.16f * s
            // The pivot is the oval's own centre (0.3s, 0.2s), so the 0.3s by 0.16s highlight
            // tilts in place.
            rotate(-28f, pivot = Offset(px(s * 0.3f), px(s * 0.2f))) {
                drawOval(Color.White.copy(alpha = 0.38f), topLeft = Offset(px(s * 0.3f - s * 0.3f / 2f), px(s * 0.2f - hl / 2f)), size = androidx.compose.ui.geometry.Size(px(s * 0.3f), px(hl)))
            }
        }
        // Stroke width in dp, with a floor of 1.1; s = 40 gives 2.4, while s = 10 uses the floor.
        val strokeP = max(1.1f, s * 0.06f)

        // ② 腮红(4/5 档两边淡粉)
        if (lvl >= 4 && s >= 20f) {
            val blush = hex("FF8C7A").copy(alpha = 0.38f)
            // Blush centres are pulled inward by the stroke width; at s = 40 they land at 10.4 and
            // 29.6.
            listOf(s * 0.2f + strokeP, s * 0.8f - strokeP).forEach { cx ->
                drawOval(blush, topLeft = Offset(px(cx - s * 0.17f / 2f), px(s * 0.6f - s * 0.10f / 2f)), size = androidx.compose.ui.geometry.Size(px(s * 0.17f), px(s * 0.10f)))
            }
        }

        // ── 眼睛 ──────────────────────────────────────────
        if (lvl == 5) {
            // ③ 大笑:^^ 双弧线眼
            listOf(0.33f, 0.67f).forEach { cx ->
                drawPath(Path().apply {
                    moveTo(px(s * (cx - 0.085f)), px(s * 0.46f))
                    // The control point at 0.30s sits above both endpoints at 0.46s, so each eye
                    // bows upward into a ^ shape.
                    quadraticTo(px(s * cx), px(s * 0.30f), px(s * (cx + 0.085f)), px(s * 0.46f))
                }, line, style = Stroke(width = px(max(1.2f, s * 0.07f)), cap = StrokeCap.Round))
            }
        } else {
            val ew = s * 0.10f
            val eh = if (lvl == 3) s * 0.13f else s * 0.15f
            // Eyes sit lower for levels 1 and 2 (0.46s) than for 3 and 4 (0.43s), and a corner
            // radius of half the narrower side makes them pill-shaped.
            listOf(0.34f, 0.66f).forEach { cx ->
                drawRoundRect(line, topLeft = Offset(px(s * cx - ew / 2f), px((if (lvl <= 2) s * 0.46f else s * 0.43f) - eh / 2f)), size = androidx.compose.ui.geometry.Size(px(ew), px(eh)), cornerRadius = CornerRadius(px(min(ew, eh) / 2f)))
            }
        }

        // ── 眉毛(1/2 档愁眉) ───────────────────────────────
        if (lvl <= 2) {
            // The inner ends of the brows rise to 0.30s, so level 1's lower outer ends give it a
            // steeper, sadder slant.
            val browY = if (lvl == 1) 0.42f else 0.38f
            val path = Path().apply {
                moveTo(px(s * 0.22f), px(s * browY))
                lineTo(px(s * 0.42f), px(s * 0.30f))   // 内端向上
                moveTo(px(s * 0.78f), px(s * browY))
                lineTo(px(s * 0.58f), px(s * 0.30f))
            }
            drawPath(path, line.copy(alpha = 0.9f), style = Stroke(width = px(max(1.0f, s * 0.055f)), cap = StrokeCap.Round))
        }

        // ── 嘴 ────────────────────────────────────────────
        fun curveMouth(yCenter: Float, halfW: Float, bend: Float) {
            val path = Path().apply {
                moveTo(px(s * (0.5f - halfW)), px(s * yCenter))
                // The control point is offset by twice bend, because a quadratic's midpoint lies
                // halfway to it. Level 1 puts its ends at 0.72s and its middle at 0.55s, which is
                // a frown since y grows downward.
                quadraticTo(px(s * 0.5f), px(s * (yCenter + bend * 2f)), px(s * (0.5f + halfW)), px(s * yCenter))
            }
            drawPath(path, line, style = Stroke(width = px(strokeP), cap = StrokeCap.Round))
        }
        when (lvl) {
            1 -> curveMouth(0.72f, 0.17f, -0.17f)
            2 -> curveMouth(0.68f, 0.14f, -0.10f)
            3 -> drawPath(Path().apply { moveTo(px(s * 0.38f), px(s * 0.66f)); lineTo(px(s * 0.62f), px(s * 0.66f)) }, line, style = Stroke(width = px(strokeP), cap = StrokeCap.Round))
            4 -> curveMouth(0.62f, 0.17f, 0.17f)
            5 -> {
                // 张开笑:实心嘴 + 嘴内椭圆
                drawPath(Path().apply {
                    moveTo(px(s * 0.28f), px(s * 0.58f))
                    // The arc's midpoint reaches 0.78s, and close() adds the straight top edge at
                    // 0.58s to finish the open mouth.
                    quadraticTo(px(s * 0.50f), px(s * 0.98f), px(s * 0.72f), px(s * 0.58f))
                    close()
                }, line, style = Fill)
                if (s >= 24f) {
                    // The oval is centred at 0.745s, inside the 0.58s to 0.78s mouth.
                    drawOval(hex("FF8C7A"), topLeft = Offset(px(s * 0.50f - s * 0.20f / 2f), px(s * 0.745f - s * 0.09f / 2f)), size = androidx.compose.ui.geometry.Size(px(s * 0.20f), px(s * 0.09f)))
                }
            }
        }

        // ── 最低档:小尖水滴眼泪 ──────────────────────────
        if (lvl == 1 && s >= 20f) {
            drawPath(Path().apply {
                // Two quadratic curves run from the tip at 0.22s down to 0.37s and back, bulging
                // right then left to form the teardrop.
                moveTo(px(s * 0.80f), px(s * 0.22f))
                quadraticTo(px(s * 0.89f), px(s * 0.32f), px(s * 0.80f), px(s * 0.37f))
                quadraticTo(px(s * 0.71f), px(s * 0.32f), px(s * 0.80f), px(s * 0.22f))
            }, hex("7FB7E6").copy(alpha = 0.9f), style = Fill)
        }
    }
}
