package com.belnorel.app.feature.profile.familyarchive

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import com.belnorel.app.feature.profile.FamilyInkData
import com.belnorel.app.feature.today.scene.InkCtx

/** Draws the family scene with [FamilyInkPainter]: the still backdrop, then the live layer on a frame clock. */
@Composable
fun FamilyInkPainterArt(data: FamilyInkData, animated: Boolean) {
    val painter = remember(data) { FamilyInkPainter(data) }
    val clock = remember { mutableFloatStateOf(0f) }
    LaunchedEffect(animated) {
        if (!animated) return@LaunchedEffect
        val t0 = withFrameNanos { it }
        while (true) {
            val t1 = withFrameNanos { it }
            clock.floatValue = (t1 - t0) / 1_000_000_000f
        }
    }
    // The painter draws in dp units, so the canvas is scaled by density.
    Canvas(Modifier.fillMaxSize()) {
        val canvas = drawContext.canvas
        canvas.save()
        canvas.scale(density, density)
        val ctx = InkCtx(canvas)
        painter.drawBackdrop(ctx)
        painter.drawLive(ctx, clock.floatValue.toDouble())
        canvas.restore()
    }
}

