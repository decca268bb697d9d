/*
 * Draws a season scene as a stack of same-sized canvases that share one cached painter, with some
 * layers animated from a shared frame clock. Each layer canvas scales by density, so the painter
 * draws in dp units. A LaunchedEffect keyed on whether motion is allowed drives a clock in
 * seconds. Graphics layers read that clock for mist drift and flora sway, and the motion canvas
 * reads it directly. With motion off, the clock is pinned and the offsets are zero, which gives a
 * still frame.
 */
package com.belnorel.app.feature.season.scene

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import com.belnorel.app.feature.season.SeasonSceneSpec
import com.belnorel.app.feature.today.scene.InkCtx
import com.belnorel.app.ink.InkPalette
import com.belnorel.app.shared.rememberReduceMotion
import kotlin.math.sin

/**
 * Scene time used for still frames and added as the animation's starting offset, so animation
 * begins from the same scene time the still frame shows.
 */
private const val STATIC_MOTION_TIME = 6.5f

/**
 * Paints one season scene in layers: static backdrop, drifting mist, ground, swaying flora,
 * motion marks and finally weather.
 */
@Composable
fun SeasonPentadScene(
    spec: SeasonSceneSpec,
    termIndex: Int,
    dayIndex: Int,
    w: Dp,
    h: Dp,
    dayPhase: Double,
    modifier: Modifier = Modifier,
    animated: Boolean = true,
) {
    // The painter is rebuilt only when one of these keys changes, so the clock's frame-by-frame
    // changes reuse the same painter.
    val painter = remember(spec, termIndex, dayIndex, w, h, dayPhase) {
        SeasonInkPainter(spec, termIndex, dayIndex, w.value, h.value, dayPhase)
    }
    val shouldAnimate = animated && !rememberReduceMotion()
    // Scene time in seconds; stays at the static value when motion is off.
    val motionClock = remember { mutableFloatStateOf(STATIC_MOTION_TIME) }
    LaunchedEffect(shouldAnimate) {
        if (!shouldAnimate) {
            motionClock.floatValue = STATIC_MOTION_TIME
            return@LaunchedEffect
        }
        // The first frame time is the baseline, and each later frame stores the elapsed seconds
        // plus the static time, so 2 s in gives 8.5. The loop ends only when the effect is
        // cancelled by a change in shouldAnimate or by leaving composition.
        val t0 = withFrameNanosCompat()
        while (true) {
            val t1 = withFrameNanosCompat()
            motionClock.floatValue = (t1 - t0) / 1_000_000_000f + STATIC_MOTION_TIME
        }
    }

    val density = LocalDensity.current.density
    Box(modifier = modifier.size(w, h).clipToBounds(), contentAlignment = Alignment.TopStart) {
        InkLayerCanvas(painter) { drawBackdrop(it) }
        Box(
            modifier = Modifier
                .size(w, h)
                .graphicsLayer {
                    // The mist drifts on a sine with a period of about 57 s (2π/0.11) and an
                    // amplitude of 16 dp, converted to pixels by multiplying by density.
                    translationX = if (shouldAnimate) sin(motionClock.floatValue * 0.11f) * 16f * density else 0f
                },
            contentAlignment = Alignment.TopStart,
        ) { InkLayerCanvas(painter) { drawMist(it) } }
        InkLayerCanvas(painter) { drawGround(it) }
        Box(
            modifier = Modifier
                .size(w, h)
                .graphicsLayer {
                    rotationZ = if (shouldAnimate) {
                        // The flora sways with a period of about 7.9 s (2π/0.8) and a peak angle
                        // of swayDegrees, pivoting on swayAnchor given as fractions of the layer
                        // size.
                        sin(motionClock.floatValue * 0.8f + 1.3f) * painter.swayDegrees.toFloat()
                    } else {
                        0f
                    }
                    transformOrigin = TransformOrigin(
                        painter.swayAnchor.first,
                        painter.swayAnchor.second,
                    )
                },
            contentAlignment = Alignment.TopStart,
        ) { InkLayerCanvas(painter) { drawFlora(it) } }
        // Reading the clock inside the draw lambda ties updates to redrawing rather than
        // recomposing.
        Canvas(modifier = Modifier.size(w, h)) {
            val motion = if (shouldAnimate) motionClock.floatValue else STATIC_MOTION_TIME
            val canvas = drawContext.canvas
            canvas.save()
            canvas.scale(this.density, this.density)
            painter.drawMotion(InkCtx(canvas), motion)
            canvas.restore()
        }
        InkLayerCanvas(painter) { drawWeather(it) }
    }
}

@Composable
private fun InkLayerCanvas(
    painter: SeasonInkPainter,
    draw: SeasonInkPainter.(InkCtx) -> Unit,
) {
    // The painter's w and h are dp values, matching the scale applied before drawing.
    Canvas(modifier = Modifier.size(Dp(painter.w), Dp(painter.h))) {
        val canvas = drawContext.canvas
        canvas.save()
        canvas.scale(density, density)
        painter.draw(InkCtx(canvas))
        canvas.restore()
    }
}

private fun DrawScope.paintInk(block: (InkCtx) -> Unit) {
    val canvas = drawContext.canvas
    canvas.save()
    canvas.scale(density, density)
    block(InkCtx(canvas))
    canvas.restore()
}

/**
 * Gives the sky's top colour for a term and day phase without building a painter.
 */
fun seasonPentadTopColor(termIndex: Int, dayPhase: Double): Color =
    InkPalette(termIndex, dayPhase).skyTop.color

/** Returns the current frame time in nanoseconds. */
private suspend fun withFrameNanosCompat(): Long =
    withFrameNanos { it }
