/*
 * Sizes one child to a narrower width that keeps its height no greater than at full width. It
 * starts from an estimate rather than a full search. If the child meets the height at the
 * estimated width, that width is used directly. Otherwise eight halvings between the estimate and
 * maxWidth refine it, then the child is measured once and placed at the origin.
 */
package com.belnorel.app.feature.season.support

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints

internal object BiographyGentleMeasurePolicy : MeasurePolicy {
    override fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult {
        val measurable = measurables.first()
        val natural = measurable.maxIntrinsicWidth(Constraints.Infinity)
        val naturalHeight = measurable.minIntrinsicHeight(natural)
        val maxWidth = if (constraints.hasBoundedWidth) constraints.maxWidth else natural
        val heightAtMax = measurable.minIntrinsicHeight(maxWidth).toFloat()
        val width = if (heightAtMax <= naturalHeight + 0.5f || maxWidth <= 1) {
            natural.coerceAtMost(maxWidth)
        } else {
            val naturalF = natural.toFloat()
            val maxF = maxWidth.toFloat()
            // Minimum line count at full width, raised to at least 2 because this branch only runs
            // when the text wraps. For example, natural 700 and max 300 give 3 lines, so low = 700
            // / 2.42 ≈ 289.
            val lines = kotlin.math.ceil(naturalF / maxF)
            val estimatedLines = lines.coerceAtLeast(2f)
            var high = maxF
            // Estimated width that leaves the last line partly filled; refined by bisection if it grows taller.
            var low = (naturalF / (estimatedLines - 1f + 0.42f)).coerceAtMost(high)
            val target = heightAtMax + 0.5f
            // A fitting estimate is accepted without trying narrower widths.
            if (measurable.minIntrinsicHeight(low.toInt()).toFloat() <= target) {
                high = low
            } else {
                // Throughout this loop, high always meets the target height and low never does.
                repeat(8) {
                    val mid = (low + high) / 2f
                    if (measurable.minIntrinsicHeight(mid.toInt()).toFloat() <= target) high = mid else low = mid
                }
            }
            // Rounds up plus one pixel, capped at maxWidth, to cover the toInt() truncation in the
            // height probes.
            kotlin.math.ceil(high).toInt().plus(1).coerceAtMost(maxWidth)
        }
        val placeable = measurable.measure(Constraints(maxWidth = width.coerceAtLeast(0)))
        return layout(width, placeable.height) { placeable.placeRelative(0, 0) }
    }
}
