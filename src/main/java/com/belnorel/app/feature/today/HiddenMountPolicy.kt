/*
 * Supplies a MeasurePolicy for content that must go through measurement while staying off screen
 * and out of its parent's size.
 */
package com.belnorel.app.feature.today

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp

// Measures every child at up to 360dp wide but places nothing and takes no space.
private object HiddenMountPolicy : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        // The parent's constraints are ignored. The 360dp cap is turned into pixels with the
        // current density, and height stays unbounded so each child takes its natural height.
        val max = 360.dp.roundToPx()
        measurables.forEach { measurable ->
            measurable.measure(
                Constraints(
                    minWidth = 0,
                    maxWidth = max,
                    minHeight = 0,
                    maxHeight = Constraints.Infinity,
                ),
            )
        }
        return layout(0, 0) {}
    }
}
