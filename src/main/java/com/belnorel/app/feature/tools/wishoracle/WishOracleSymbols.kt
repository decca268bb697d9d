/*
 * Registers three stroke-drawn icons in SFSymbolRegistry, each as a painter lambda that gets a
 * DrawScope, a square side length, a color and a stroke width. Only the first ensureRegistered
 * call registers anything, and register never replaces an existing painter. Every coordinate is a
 * fraction of size, so each icon scales with its box.
 */
package com.belnorel.app.feature.tools.wishoracle

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

import com.belnorel.app.shared.SFSymbolRegistry

/**
 * 许愿神谕专用的描边线条图标：plus / arrow.forward / arrow.uturn.left，
 * 以自绘 path 注册到 [SFSymbolRegistry]。
 */
internal object WishOracleSymbols {
    /**
     * Set by the first ensureRegistered call and never cleared, so later calls return at once.
     */
    private var registered = false

    fun ensureRegistered() {
        if (registered) return
        registered = true
        // With size 24 the pad is 3.84, so both strokes run from 3.84 to 20.16 and cross at the
        // centre, 12.
        register("plus") { scope, size, color, weight ->
            val pad = size * 0.16f
            scope.drawLine(
                color,
                Offset(pad, size / 2),
                Offset(size * 0.84f, size / 2),
                weight,
                StrokeCap.Round,
            )
            scope.drawLine(
                color,
                Offset(size / 2, pad),
                Offset(size / 2, size * 0.84f),
                weight,
                StrokeCap.Round,
            )
        }
        // A horizontal shaft through the middle, plus a chevron whose tip meets the shaft's right
        // end at (0.86, 0.5).
        register("arrow.forward") { scope, size, color, weight ->
            scope.drawLine(
                color,
                Offset(size * 0.14f, size / 2),
                Offset(size * 0.86f, size / 2),
                weight,
                StrokeCap.Round,
            )
            val path =
                Path().apply {
                    moveTo(size * 0.58f, size * 0.22f)
                    lineTo(size * 0.86f, size * 0.5f)
                    lineTo(size * 0.58f, size * 0.78f)
                }
            scope.drawPath(
                path,
                color,
                style = Stroke(weight, cap = StrokeCap.Round, join = StrokeJoin.Round),
            )
        }
        register("arrow.uturn.left") { scope, size, color, weight ->
            val path =
                Path().apply {
                    moveTo(size * 0.24f, size * 0.34f)
                    lineTo(size * 0.6f, size * 0.34f)
                    // The rect describes a half circle centred at (0.6, 0.52) with radius 0.18;
                    // starting at -90 degrees (the top) and sweeping 180 in y-down space, it bends
                    // through the right side from (0.6, 0.34) to (0.6, 0.7).
                    arcTo(
                        Rect(
                            left = size * 0.42f,
                            top = size * 0.34f,
                            right = size * 0.78f,
                            bottom = size * 0.7f,
                        ),
                        startAngleDegrees = -90f,
                        sweepAngleDegrees = 180f,
                        forceMoveTo = false,
                    )
                    // Runs back left along the bottom, so the U opens to the left.
                    lineTo(size * 0.3f, size * 0.7f)
                }
            // A separate open chevron with its tip at (0.22, 0.34), just left of where the top
            // stroke starts, so the arrow points back along it.
            val arrow =
                Path().apply {
                    moveTo(size * 0.4f, size * 0.18f)
                    lineTo(size * 0.22f, size * 0.34f)
                    lineTo(size * 0.4f, size * 0.5f)
                }
            val style = Stroke(weight, cap = StrokeCap.Round, join = StrokeJoin.Round)
            scope.drawPath(path, color, style = style)
            scope.drawPath(arrow, color, style = style)
        }
    }

    /**
     * Because an existing painter is kept, whichever code registers a name first decides how that
     * symbol draws.
     */
    private fun register(
        name: String,
        painter: (scope: DrawScope, size: Float, color: Color, weight: Float) -> Unit,
    ) {
        // 不覆盖已注册的同名条目。
        if (SFSymbolRegistry.painter(name) == null) {
            SFSymbolRegistry.register(name, painter)
        }
    }
}
