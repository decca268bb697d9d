/*
 * Draws a dream mist of two parts: a faint haze band ending just below the horizon, and one
 * drifting, breathing glyph per entry in glyphs. A settle animation running from 0 to 1 drives
 * every blend. It dims the haze, shifts the glyph tint, damps the drift, sharpens the blur and
 * raises the glyph alpha. Frame seconds drive the sine and cosine motion, and mistSlotFor gives
 * each glyph its base point and size. lerpFloat and lerpColor do all the blending.
 */
package com.belnorel.app.feature.tools.dreamjournal

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.EaseInOut
import com.belnorel.app.design.LocalAppContentIsActive
import com.belnorel.app.design.hex
import com.belnorel.app.feature.biography.rememberFrameSeconds
import com.belnorel.app.feature.tools.dreamjournal.art.DreamGhostBleed
import com.belnorel.app.feature.tools.dreamjournal.art.DreamGhostGlyph
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin

@Composable
fun DreamMistLayer(
    glyphs: List<DreamMistGlyph>,
    layoutWidthDp: Float,
    canvasHeightDp: Float,
    horizonY: Float,
    headerReservedHeight: Float,
    settled: Boolean,
    reduceMotion: Boolean,
    modifier: Modifier = Modifier,
) {
    // Eases the layer between its drifting and its settled look.
    val settleProgress by animateFloatAsState(
        targetValue = if (settled) 1f else 0f,
        animationSpec = tween(1_200, easing = EaseInOut),
        label = "dreamMistSettled",
    )

    val active = LocalAppContentIsActive.current
    // Frame time is held under reduced motion, while the app content is inactive, or without glyphs.
    val frameSeconds by rememberFrameSeconds(reduceMotion || !active || glyphs.isEmpty(), 50L)

    Box(
        modifier = modifier.size(width = layoutWidthDp.dp, height = canvasHeightDp.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // ── Haze ─────────────────────────────────────────────────────────────
        // A faint vertical gradient band of one tint, fading out at both ends
        // and added onto what lies beneath; it dims as the layer settles.
        val hazeTopOffsetDp = horizonY * 0.12f
        // The band runs from 12% to 102% of horizonY; with horizonY 300 it starts at 36dp, is
        // 270dp tall, and ends at 306dp.
        val hazeHeightDp = horizonY * 0.9f

        val hazeColor = hex("E9E4F2")
        // At settleProgress 0 the inner alpha is 0.22, at 1 it is 0.10, and halfway it is 0.16.
        val hazeInner = hazeColor.copy(alpha = lerpFloat(0.22f, 0.10f, settleProgress))
        val hazeOuter = hazeColor.copy(alpha = lerpFloat(0.16f, 0.06f, settleProgress))
        val hazeEdge = Color.Transparent

        Canvas(
            modifier = Modifier
                .offset(y = hazeTopOffsetDp.dp)
                .size(width = layoutWidthDp.dp, height = hazeHeightDp.dp),
        ) {
            // Transparent stops at both ends with the peak between 0.45 and 0.70 keep the band
            // free of hard edges.
            drawRect(
                brush = Brush.verticalGradient(
                    colorStops = arrayOf(
                        0f to hazeEdge,
                        0.45f to hazeInner,
                        0.70f to hazeOuter,
                        1f to hazeEdge,
                    ),
                ),
                size = Size(size.width, size.height),
                blendMode = BlendMode.Plus,
            )
        }

        // ── Phonetic mist ─────────────────────────────────────────────────────
        if (glyphs.isNotEmpty()) {
            val tint = lerpColor(hex("F3EEFF"), hex("FFF3E6"), settleProgress)
            val glowColor = hex("F3EEFF", 0.35f)
            // With a time of zero each glyph still keeps a fixed offset and breathe value set by
            // its index.
            val seconds = if (reduceMotion) 0.0 else frameSeconds

            glyphs.forEachIndexed { index, glyph ->
                val slot = mistSlotFor(index, total = glyphs.size, layoutWidthDp, horizonY, headerReservedHeight)

                // Slow sine/cosine drift, damped as the layer settles.
                val damp = lerpFloat(1f, 0.35f, settleProgress)
                // At damp 1 the drift reaches ±9dp on x and ±6dp on y, and settled it is ±3.15dp
                // and ±2.1dp; the per-index phases keep glyphs out of step.
                val driftX = sin(seconds * 0.21 + index * 1.7).toFloat() * 9f * damp
                val driftY = cos(seconds * 0.17 + index * 2.3).toFloat() * 6f * damp
                // breathe stays between 0.78 and 1.0, so alpha dips by at most 22%.
                val breathe = ((sin(seconds * 0.5 + index * 1.1) * 0.5 + 0.5) * 0.22 + 0.78).toFloat()

                // A slot size of 30 gives a 37.5dp glyph.
                val size = slot.size * 1.25f
                val alpha = lerpFloat(0.42f, 0.62f, settleProgress) * breathe
                val blur = lerpFloat(1.1f, 0.3f, settleProgress)

                // Subtracting half the size centres the glyph on its slot point, with
                // DreamGhostBleed also taken off both axes.
                DreamGhostGlyph(
                    symbol = glyph.symbol,
                    size = size.dp,
                    color = tint,
                    alpha = alpha,
                    blur = blur,
                    glowColor = glowColor,
                    modifier = Modifier.offset(
                        x = (slot.x + driftX - size / 2f).dp - DreamGhostBleed,
                        y = (slot.y + driftY - size / 2f).dp - DreamGhostBleed,
                    ),
                )
            }
        }
    }
}

/**
 * Places glyph [index] of [total]: spread evenly across 64% of the layout's
 * width starting at 10% (centred when there is only one), with its size and
 * its depth between the top clearance and the horizon taken from fixed
 * six-step cycles.
 */
private fun mistSlotFor(
    index: Int,
    total: Int,
    layoutWidthDp: Float,
    horizonY: Float,
    headerReservedHeight: Float,
): MistSlot {
    // With width 400 and total 5, the lane starts at 40 and the step is 64, giving x values of 40,
    // 104, 168, 232 and 296; a single glyph sits at 168.
    val laneStart = layoutWidthDp * 0.10f
    val laneWidth = layoutWidthDp * 0.64f
    val x = laneStart + (if (total <= 1) 0f else laneWidth / (total - 1)) * index +
        (if (total == 1) laneWidth * 0.5f else 0f)

    // Sizes and depth fractions repeat every six indices, so index 6 matches index 0.
    val cycle = index % 6
    val sizeDp = floatArrayOf(30f, 24f, 34f, 22f, 28f, 26f)[cycle]
    val halfSize = sizeDp / 2f

    val topY = headerReservedHeight + 12f + halfSize
    // The floor keeps bottomY at least 24dp below topY when the horizon nears the header. With
    // header 40, size 30 and horizon 300, topY is 67 and bottomY is 275, so cycle 0 lands at y
    // 98.2.
    val bottomY = max(horizonY - 10f - halfSize, 24f + topY)
    val y = topY + (bottomY - topY) * floatArrayOf(0.15f, 0.62f, 0.34f, 0.82f, 0.48f, 0.70f)[cycle]

    return MistSlot(x, y, sizeDp)
}

/**
 * Each channel, alpha included, is blended on its own.
 */
private fun lerpColor(from: Color, to: Color, fraction: Float): Color = Color(
    red = lerpFloat(from.red, to.red, fraction),
    green = lerpFloat(from.green, to.green, fraction),
    blue = lerpFloat(from.blue, to.blue, fraction),
    alpha = lerpFloat(from.alpha, to.alpha, fraction),
)

/**
 * fraction is not clamped, so a value outside 0..1 extrapolates past from or to.
 */
private fun lerpFloat(from: Float, to: Float, fraction: Float): Float =
    from + (to - from) * fraction
