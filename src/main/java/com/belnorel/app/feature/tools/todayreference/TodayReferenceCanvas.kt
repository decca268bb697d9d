/*
 * Draws through an InkCtx on a clipped Compose Canvas, either once or against a clock value
 * refreshed on frames. The drawing is scaled to dp units. Two modifiers post-process content in
 * offscreen layers: one fades and additively blends the top band, the other applies a saturation
 * and brightness color matrix.
 */
package com.belnorel.app.feature.tools.todayreference

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.unit.Dp
import com.belnorel.app.design.LocalAppContentIsActive
import com.belnorel.app.feature.today.scene.InkCtx
import com.belnorel.app.ink.InkTopBarScrim
import com.belnorel.app.shared.rememberReduceMotion

// Seconds since 2001-01-01T00:00:00Z.
internal fun referenceTimeSeconds(): Double =
    System.currentTimeMillis() / 1_000.0 - 978_307_200.0

@Composable
internal fun ReferenceTimeline(
    width: Dp,
    height: Dp,
    modifier: Modifier = Modifier,
    draw: (t: Double, InkCtx, Size) -> Unit,
) {
    val reduceMotion = rememberReduceMotion()
    val contentIsActive: Boolean =
        LocalAppContentIsActive.current
    // Holds the clock value; its initial value is computed once, at first composition.
    val source = remember { mutableDoubleStateOf(if (reduceMotion) 0.0 else referenceTimeSeconds()) }
    // Restarts when either key changes, cancelling the previous frame loop; reduced motion pins t
    // at 0 and runs no loop.
    LaunchedEffect(reduceMotion, contentIsActive) {
        if (reduceMotion) {
            source.doubleValue = 0.0
            return@LaunchedEffect
        }
        // While content is inactive no loop runs, so t stays at its last value.
        if (!contentIsActive) return@LaunchedEffect
        // The sentinel makes the first frame update; after that, a frame updates only if 33 ms
        // have passed since the last update.
        var lastFrameNanos = Long.MIN_VALUE
        while (true) {
            withFrameNanos { nanos ->
                // Throttle clock updates to roughly 30 frames per second.
                if (lastFrameNanos == Long.MIN_VALUE || nanos - lastFrameNanos >= 33_000_000L) {
                    lastFrameNanos = nanos
                    source.doubleValue = referenceTimeSeconds()
                }
            }
        }
    }
    Canvas(
        modifier =
            modifier
                .size(width, height)
                .clipToBounds(),
    ) {
        // Read inside the draw block, so a clock change redraws without recomposing.
        val t = source.doubleValue
        val canvas = drawContext.canvas
        canvas.save()
        // Scaling by density lets draw work in dp; the Size passed to it carries the dp values to
        // match, and restore drops the scale afterwards.
        canvas.scale(density, density)
        draw(t, InkCtx(canvas), Size(width.value, height.value))
        canvas.restore()
    }
}

@Composable
internal fun ReferenceStill(
    width: Dp,
    height: Dp,
    modifier: Modifier = Modifier,
    draw: (InkCtx, Size) -> Unit,
) {
    Canvas(
        modifier =
            modifier
                .size(width, height)
                .clipToBounds(),
    ) {
        val canvas = drawContext.canvas
        canvas.save()
        canvas.scale(density, density)
        draw(InkCtx(canvas), Size(width.value, height.value))
        canvas.restore()
    }
}

@Composable
internal fun Modifier.tamedTopBarLight(
    enabled: Boolean,
    intensity: Float,
    colorBoost: Float = 0.30f,
): Modifier {
    // Only intensity above 1 gets past this point, which keeps the divisions below positive and
    // finite.
    if (!enabled || intensity <= 1) return this
    // These are gradient stops as fractions of height. For example, a barBottom value of 100 and
    // an intensity of 200 give q1 = 0.5 and q2 = 0.85; q2 is never below q1.
    val q1 = (InkTopBarScrim.barBottom().value / intensity).coerceAtMost(0.9f)
    val q2 = (q1 + 70f / intensity).coerceAtMost(1.0f)
    return drawWithContent {
        val canvas = drawContext.canvas
        // The layer is composited additively onto whatever lies beneath it.
        canvas.saveLayer(
            Rect(Offset.Zero, size),
            Paint().apply { blendMode = BlendMode.Plus },
        )
        drawContent()
        // DstIn scales the content's alpha to colorBoost above q1, ramping to full alpha between
        // q1 and q2.
        drawRect(
            brush =
                Brush.verticalGradient(
                    0.0f to Color.White.copy(alpha = colorBoost),
                    q1 to Color.White.copy(alpha = colorBoost),
                    q2 to Color.White,
                    1.0f to Color.White,
                ),
            size = size,
            blendMode = BlendMode.DstIn,
        )
        canvas.restore()
    }
}

internal fun Modifier.referenceColorAdjust(
    saturation: Double,
    brightness: Double,
): Modifier {
    // These values form the identity matrix, so no layer is created.
    if (saturation == 1.0 && brightness == 0.0) return this
    val s = saturation.toFloat()
    // Offsets in this matrix use a 0–255 scale, so a brightness of 0.1 adds 25.5 to each color
    // channel.
    val b = (brightness * 255.0).toFloat()
    // Luminance weights: s = 1 leaves channels unchanged, s = 0 sets each to the weighted gray,
    // and alpha passes through.
    val sr = (1 - s) * 0.213f
    val sg = (1 - s) * 0.715f
    val sb = (1 - s) * 0.072f
    val matrix =
        floatArrayOf(
            sr + s, sg, sb, 0f, b,
            sr, sg + s, sb, 0f, b,
            sr, sg, sb + s, 0f, b,
            0f, 0f, 0f, 1f, 0f,
        )
    return drawWithContent {
        val canvas = drawContext.canvas
        canvas.saveLayer(
            Rect(Offset.Zero, size),
            Paint().apply { colorFilter = ColorFilter.colorMatrix(ColorMatrix(matrix)) },
        )
        drawContent()
        canvas.restore()
    }
}
