/*
 * Builds a ticket outline from a continuous-curvature rounded rectangle with a fixed 18dp corner
 * radius. Circles of radius notchR, centred on the left and right edges at height notchY, are
 * subtracted from it, leaving a half-circle notch on each side.
 */
package com.belnorel.app.feature.ask.slides

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathOperation
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import com.belnorel.app.design.continuousRoundedRectPath

/** 票据轮廓：连续曲率圆角 + 左右各一半圆缺口（路径差集打洞）。 */
class AskSlideTicketShape(
    private val notchY: Dp,
    private val notchR: Dp = 12.dp,
) : Shape {
    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
        val r = with(density) { 18.dp.toPx() }
        val ny = with(density) { notchY.toPx() }
        val nr = with(density) { notchR.toPx() }
        val body = continuousRoundedRectPath(size, r, r, r, r)
        // Each oval is centred exactly on a side edge, so only its inner half cuts into the body.
        val left = Path().apply { addOval(Rect(-nr, ny - nr, nr, ny + nr)) }
        val right = Path().apply { addOval(Rect(size.width - nr, ny - nr, size.width + nr, ny + nr)) }
        // The left notch is subtracted first, then the right one is subtracted from that result.
        return Outline.Generic(Path.combine(PathOperation.Difference,
            Path.combine(PathOperation.Difference, body, left), right))
    }
}
