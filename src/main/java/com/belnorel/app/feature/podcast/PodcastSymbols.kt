package com.belnorel.app.feature.podcast

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp

import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.sansStyle

/**
 * Renders a [PodcastSymbol]: the glyph is drawn in the given [color] at [symbolSize], with the
 * supplied [weight] driving the stroke thickness.
 *
 * Each symbol is drawn from primitives; heavier [weight]s render thicker strokes.
 */
@Composable
fun PodcastSymbolIcon(
    symbol: PodcastSymbol,
    symbolSize: Dp,
    color: Color,
    modifier: Modifier = Modifier,
    weight: FontWeight = FontWeight.Normal,
) {
    // 15/30-second skip arrows: an arc with an arrowhead plus a centered label drawn in the
    // same color.
    if (symbol == PodcastSymbol.GoBackward15 || symbol == PodcastSymbol.GoForward30) {
        // The caller's modifier goes on the Box only. The inner Canvas gets just the size, so the
        // modifier is not applied twice.
        val forward = symbol == PodcastSymbol.GoForward30
        Box(modifier = modifier.size(symbolSize), contentAlignment = Alignment.Center) {
            Canvas(Modifier.size(symbolSize)) {
                drawSkipArc(color, forward, strokeFactor(weight))
            }
            // Top padding lowers the centered label by about 0.04×size, toward the arc center at
            // 0.55 of the height.
            Text(
                text = if (forward) "30" else "15",
                color = color,
                style = sansStyle(
                    size = symbolSize.value * 0.34f,
                    weight = FontWeight.SemiBold,
                ),
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(top = symbolSize * 0.08f),
            )
        }
        return
    }

    Canvas(modifier.size(symbolSize)) {
        when (symbol) {
            PodcastSymbol.PlayFill -> drawPlay(color)
            PodcastSymbol.PauseFill -> drawPause(color)
            PodcastSymbol.Heart -> drawHeart(color, filled = false, factor = strokeFactor(weight))
            PodcastSymbol.HeartFill -> drawHeart(color, filled = true, factor = strokeFactor(weight))
            PodcastSymbol.ListBullet -> drawListBullet(color, strokeFactor(weight))
            PodcastSymbol.TextAlignLeft -> drawTextAlignLeft(color, strokeFactor(weight))
            // Listed only so the when stays exhaustive; these two returned above.
            PodcastSymbol.GoBackward15, PodcastSymbol.GoForward30 -> Unit
        }
    }
}

/** Maps a [FontWeight] to a stroke thickness fraction (heavier weight → thicker stroke). */
private fun strokeFactor(weight: FontWeight): Float = when {
    // Unlisted weights get the thickest stroke. This includes in-between values such as
    // FontWeight(450), because equality compares the numeric weight.
    weight.weight <= FontWeight.Light.weight -> 0.058f
    weight == FontWeight.Normal -> 0.07f
    weight == FontWeight.Medium -> 0.08f
    weight == FontWeight.SemiBold -> 0.092f
    else -> 0.108f
}

private fun DrawScope.drawPlay(color: Color) {
    // Only the width is read; the canvas is square because it is sized with symbolSize.
    val w = size.width
    val path = Path().apply {
        moveTo(w * 0.24f, w * 0.12f)
        lineTo(w * 0.86f, w * 0.5f)
        lineTo(w * 0.24f, w * 0.88f)
        close()
    }
    drawPath(path, color, style = Fill)
    // The round-joined stroke softens the corners. Its width is fixed at 0.07w, so play looks the
    // same at every weight.
    drawPath(path, color, style = Stroke(width = w * 0.07f, cap = StrokeCap.Round, join = StrokeJoin.Round))
}

private fun DrawScope.drawPause(color: Color) {
    val w = size.width
    val barWidth = w * 0.2f
    val radius = CornerRadius(w * 0.045f)
    // Bars span x 0.2–0.4 and 0.6–0.8, leaving a 0.2w gap centered at 0.5.
    drawRoundRect(
        color = color,
        topLeft = Offset(w * 0.2f, w * 0.14f),
        size = Size(barWidth, w * 0.72f),
        cornerRadius = radius,
    )
    drawRoundRect(
        color = color,
        topLeft = Offset(w * 0.6f, w * 0.14f),
        size = Size(barWidth, w * 0.72f),
        cornerRadius = radius,
    )
}

private fun DrawScope.drawHeart(color: Color, filled: Boolean, factor: Float) {
    val w = size.width
    val path = Path().apply {
        // This starts at the bottom tip, traces the left lobe to the top notch at 0.21, then the
        // mirrored right lobe.
        moveTo(w * 0.5f, w * 0.86f)
        cubicTo(w * 0.2f, w * 0.64f, w * 0.08f, w * 0.46f, w * 0.08f, w * 0.32f)
        cubicTo(w * 0.08f, w * 0.17f, w * 0.2f, w * 0.1f, w * 0.32f, w * 0.1f)
        cubicTo(w * 0.41f, w * 0.1f, w * 0.47f, w * 0.15f, w * 0.5f, w * 0.21f)
        cubicTo(w * 0.53f, w * 0.15f, w * 0.59f, w * 0.1f, w * 0.68f, w * 0.1f)
        cubicTo(w * 0.8f, w * 0.1f, w * 0.92f, w * 0.17f, w * 0.92f, w * 0.32f)
        cubicTo(w * 0.92f, w * 0.46f, w * 0.8f, w * 0.64f, w * 0.5f, w * 0.86f)
        close()
    }
    if (filled) {
        drawPath(path, color, style = Fill)
    } else {
        // At Normal on a 24-pixel canvas: 24 × 0.07 × 1.3 ≈ 2.2 pixels.
        drawPath(path, color, style = Stroke(width = w * factor * 1.3f, cap = StrokeCap.Round, join = StrokeJoin.Round))
    }
}

private fun DrawScope.drawListBullet(color: Color, factor: Float) {
    val w = size.width
    val stroke = w * factor * 1.25f
    repeat(3) { i ->
        val y = w * (0.24f + i * 0.26f)
        drawCircle(color, radius = w * 0.045f, center = Offset(w * 0.12f, y))
        drawLine(color, Offset(w * 0.3f, y), Offset(w * 0.9f, y), strokeWidth = stroke, cap = StrokeCap.Round)
    }
}

/** SF `text.alignleft` — left-aligned text lines (ragged right edge). */
private fun DrawScope.drawTextAlignLeft(color: Color, factor: Float) {
    val w = size.width
    val stroke = w * factor * 1.25f
    // Needs one entry per row drawn below; long and short lines alternate.
    val rights = floatArrayOf(0.9f, 0.62f, 0.9f, 0.62f)
    repeat(4) { i ->
        val y = w * (0.2f + i * 0.2f)
        drawLine(color, Offset(w * 0.1f, y), Offset(w * rights[i], y), strokeWidth = stroke, cap = StrokeCap.Round)
    }
}

/**
 * Draws an arrow-arc (`gobackward` / `goforward`); the "15"/"30" label is drawn separately by
 * the caller. [forward] mirrors the arc so the arrowhead points left (back) or right (forward).
 */
private fun DrawScope.drawSkipArc(color: Color, forward: Boolean, factor: Float) {
    val w = size.width
    // Even at the heaviest factor, the circle's lower edge plus half the stroke reaches only about
    // 0.99w.
    val stroke = w * factor * 1.25f
    val cx = w * 0.5f
    val cy = w * 0.55f                    // circle sits slightly below the center
    val r = w * 0.37f
    val dir = if (forward) -1f else 1f    // +x points right, so back/forward mirror horizontally

    // Gapped circle: a 280° arc, counter-clockwise when forward and clockwise when backward.
    val startAngle = if (forward) -50f else -130f
    // This leaves an 80° gap on the side the arrowhead points. Forward runs from -50° to -330°
    // (30°), so the gap spans -50° to 30° around 3 o'clock.
    val sweep = 280f * dir
    drawArc(
        color = color,
        startAngle = startAngle,
        sweepAngle = sweep,
        useCenter = false,
        topLeft = Offset(cx - r, cy - r),
        size = Size(r * 2, r * 2),
        style = Stroke(width = stroke, cap = StrokeCap.Round),
    )

    // Arrowhead at the top of the circle, pointing right when forward and left when backward.
    val startX = cx - r * dir * 0.02f
    val startY = cy - r
    val head = Path().apply {
        moveTo(startX, startY - w * 0.11f)
        lineTo(startX - dir * w * 0.13f, startY)
        lineTo(startX, startY + w * 0.11f)
    }
    drawPath(head, color, style = Stroke(width = stroke, cap = StrokeCap.Round, join = StrokeJoin.Round))
}
