package com.belnorel.app.feature.biography

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp

import com.belnorel.app.feature.today.scene.InkCtx

fun DrawScope.paintInk(body: InkCtx.() -> Unit) {
    // The restore below undoes the density scale, so later draws in this scope keep pixel units.
    drawContext.canvas.save()
    // Draw calls inside the block work in dp: at density 3, a point at 10 lands at 30 px.
    drawContext.canvas.scale(density, density)
    InkCtx(drawContext.canvas).body()
    drawContext.canvas.restore()
}

/** Seconds since 2001-01-01 UTC. */
fun referenceSeconds(): Double = System.currentTimeMillis() / 1000.0 - 978_307_200.0

/**
 * Seconds since the reference date, republished on frames at most every [minIntervalMillis]
 * (by frame time); does not update while [paused].
 */
@Composable
fun rememberFrameSeconds(paused: Boolean, minIntervalMillis: Long): State<Double> {
    val state = remember { mutableDoubleStateOf(referenceSeconds()) }
    LaunchedEffect(paused, minIntervalMillis) {
        if (paused) return@LaunchedEffect
        // Starting at 0 means the first frame publishes unless its frame time is below
        // minIntervalMillis.
        var last = 0L
        while (true) {
            // Frame time only throttles updates; the published value is wall-clock.
            val now = withFrameNanos { it } / 1_000_000
            if (now - last >= minIntervalMillis) {
                state.doubleValue = referenceSeconds()
                last = now
            }
        }
    }
    return state
}

/** Measures and places the content at a fixed [width] × [height] in dp. */
fun Modifier.fixedSize(width: Float, height: Float): Modifier =
    this.then(
        Modifier.layout { measurable, _ ->
            val w = Dp(width).roundToPx()
            val h = Dp(height).roundToPx()
            // The parent's constraints are ignored, so content is always measured at exactly w×h.
            val placeable = measurable.measure(Constraints.fixed(w, h))
            layout(w, h) { placeable.place(0, 0) }
        },
    )

/**
 * Top-left offset of a [width]×[height] piece, horizontally centered on [x], with its bottom edge
 * at [baseY] + 3.
 */
fun groundedPosition(x: Float, baseY: Float, width: Float, height: Float): Offset =
    Offset(x - width / 2f, (baseY - height / 2f + 3f) - height / 2f)
