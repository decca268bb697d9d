/*
 * Outlines a bar whose top edge sits rise pixels down, with rounded top corners and a bump peaking
 * at y=0 over the center. The path climbs the left side, crosses the top through the sampled bump,
 * descends the right side and closes along the bottom.
 */
package com.belnorel.app.shell

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.pow

internal class HomeDockBulgeShape(
    private val cornerRadius: Dp,
    private val bulge: HomeDockBulge,
) : Shape {
    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density,
    ): Outline {
        // Capped at half the height: a 40px-tall bar turns a 28px radius into 20px.
        val radius = with(density) { cornerRadius.toPx() }.coerceAtMost(size.height / 2f)
        val rise = with(density) { bulge.rise.toPx() }
        val requestedHalfWidth = with(density) { bulge.halfWidth.toPx() }
        val maxHalfWidth = ((size.width / 2f) - radius).coerceAtLeast(0f)
        // Keeps the bump off both corners: width 300 and radius 20 allow at most 130px.
        val halfWidth = requestedHalfWidth.coerceAtMost(maxHalfWidth)
        val centerX = size.width / 2f
        val path =
            Path().apply {
                moveTo(0f, size.height)
                lineTo(0f, rise + radius)
                // Control points at 0.4477·radius from the edge approximate a quarter circle.
                cubicTo(0f, rise + radius * 0.4477f, radius * 0.4477f, rise, radius, rise)
                lineTo((centerX - halfWidth).coerceAtLeast(radius), rise)
                for (sample in 0..48) {
                    val t = sample / 48f
                    // local is 1 at both ends and 0 mid-bump; the 0.7 power fattens the crown,
                    // e.g. t=0.25 gives 0.5^0.7≈0.62, so y≈0.38·rise.
                    val local = abs(t * 2f - 1f).coerceIn(0f, 1f)
                    // Raised-cosine bump: full rise at the center, receding to zero at both ends.
                    val profileCurve = ((cos(local * PI) + 1.0) * 0.5).pow(0.7).toFloat()
                    val x = centerX - halfWidth + 2f * halfWidth * t
                    val y = rise - rise * profileCurve
                    lineTo(x, y)
                }
                lineTo(size.width - radius, rise)
                cubicTo(size.width - radius * 0.4477f, rise, size.width, rise + radius * 0.4477f, size.width, rise + radius)
                lineTo(size.width, size.height)
                close()
            }
        return Outline.Generic(path)
    }
}
