/*
 * Lays out one child at the narrowest width that keeps it no taller than at the full available
 * width. It decides using intrinsic-size queries only. It then measures the child once, with that
 * width as the maximum, and places it at the origin.
 */
package com.belnorel.app.feature.season.support

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints

internal object BiographyBalancedMeasurePolicy : MeasurePolicy {
    override fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult {
        val measurable = measurables.first()
        val natural = measurable.maxIntrinsicWidth(Constraints.Infinity)
        val naturalHeight = measurable.minIntrinsicHeight(natural)
        val maxWidth = if (constraints.hasBoundedWidth) constraints.maxWidth else natural
        val heightAtMax = measurable.minIntrinsicHeight(maxWidth).toFloat()
        // If the child is no taller at full width than at its natural one-line width, no narrowing
        // helps. For example, natural 150 and max 200 gives width 150.
        val width = if (heightAtMax <= naturalHeight + 0.5f || maxWidth <= 1) {
            natural.coerceAtMost(maxWidth)
        } else {
            // Narrow the width as far as possible without growing taller than at full width.
            var low = maxWidth.toFloat() * 0.45f
            var high = maxWidth.toFloat()
            // Nine halvings shrink the 0.55·maxWidth interval to about a thousandth of maxWidth.
            // high starts at maxWidth, which fits by definition, so high always stays a fitting
            // width.
            repeat(9) {
                val guess = (low + high) / 2f
                if (measurable.minIntrinsicHeight(guess.toInt()).toFloat() <= heightAtMax + 0.5f) {
                    high = guess
                } else {
                    low = guess
                }
            }
            // Rounds up and adds one pixel to absorb the truncation in guess.toInt(). It is capped
            // so it never exceeds maxWidth.
            kotlin.math.ceil(high).toInt().plus(1).coerceAtMost(maxWidth)
        }
        val placeable = measurable.measure(Constraints(maxWidth = width.coerceAtLeast(0)))
        return layout(width, placeable.height) {
            placeable.placeRelative(0, 0)
        }
    }
}
