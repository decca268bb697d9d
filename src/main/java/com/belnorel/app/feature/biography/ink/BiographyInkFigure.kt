/*
 * Draws the biography ink figure for a day master on an InkCanvas, either animated or as a still.
 * Both composables remember a BiographyInkFigurePainter and call its drawFigure inside the canvas
 * with a foot point, width and time. Time follows the frame clock only while animation is on and
 * reduce motion is off; otherwise it stays at 6.5.
 */
@file:JvmName("BiographyInkFigureKt")

package com.belnorel.app.feature.biography.ink

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.belnorel.app.shared.rememberReduceMotion

@Composable
fun BiographyInkFigureView(
    dayMaster: String,
    width: Float,
    phase: Double,
    seed: Int,
    modifier: Modifier = Modifier,
    depth: Double = 0.3,
    lit: Boolean = false,
    mirrored: Boolean = false,
    animate: Boolean = true,       // false → 不 tick，固定帧
) {
    val size = BiographyInkFigureView.size(width)
    // Rebuilt only when size, phase, seed or depth change; dayMaster, mirrored and lit go in per
    // draw, so changing them keeps the same painter.
    val drawer = remember(size.width, size.height, phase, seed, depth) {
        BiographyInkFigurePainter(size.width, size.height, phase, seed, depth)
    }
    val animating = animate && !rememberReduceMotion()
    val t by rememberFrameSeconds(animating, 50L)
    InkCanvas(modifier.size(size.width.dp, size.height.dp)) { c, _ ->
        // 不动画时固定在 6.5 的静帧
        val time = if (animating) t else 6.5
        drawer.drawFigure(c, dayMaster, size.width / 2f, size.height - 3f, width, mirrored, lit, time)
    }
}

// 静态帧：不 tick，固定 phase。
@Composable
fun BiographyInkFigureStatic(dayMaster: String, width: Float, modifier: Modifier = Modifier, phase: Double = 0.5, seed: Int = 9) {
    val drawer = remember(width, phase, seed) {
        BiographyInkFigurePainter(width, width, phase, seed, 0.0)
    }
    // The figure is drawn at 0.64 of the width with its feet 90% of the way down, so width 100
    // puts the feet at (50, 90).
    InkCanvas(modifier.size(width.dp, width.dp)) { c, _ ->
        drawer.drawFigure(c, dayMaster, width / 2f, width * 0.90f, width * 0.64f, false, false, 6.5)
    }
}

/**
 * Scales both coordinates by k, so pt(2, 3, 10f) is Offset(20, 30).
 */
internal fun pt(x: Number, y: Number, k: Float): Offset = Offset(x.toFloat() * k, y.toFloat() * k)

internal fun Offset(x: Number, y: Number): Offset = Offset(x.toFloat(), y.toFloat())

// 按 a（夹到 0..1）设透明度
private fun Color.op(a: Double): Color = copy(alpha = a.toFloat().coerceIn(0f, 1f))
