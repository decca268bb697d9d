/*
 * Places up to six chips in one horizontal row with 8dp gaps. It keeps the longest leading run
 * whose total width fits maxWidth. Chips after that run are measured but never placed, and the row
 * is as tall as its tallest placed chip.
 */
package com.belnorel.app.feature.season.support

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp

internal object BiographyChipRowMeasurePolicy : MeasurePolicy {
    override fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult {
        val gap = 8.dp.roundToPx()
        // Empty constraints let each chip report its full natural size.
        val placeables = measurables.map { it.measure(Constraints()) }
        var count = placeables.size.coerceAtMost(6)
        // At least one chip is shown even when none fits.
        var fitted = if (count == 0) 0 else 1
        // Drops chips from the end until the run fits. Widths 100, 80 and 120 with an 8px gap need
        // 316, so at maxWidth 250 two chips (188) are kept.
        while (count > 0) {
            val width = placeables.take(count).sumOf { it.width } + gap * (count - 1)
            if (width <= constraints.maxWidth) {
                fitted = count
                break
            }
            count -= 1
        }
        val used = placeables.take(fitted)
        val width = used.sumOf { it.width } + gap * (fitted - 1).coerceAtLeast(0)
        val height = used.maxOfOrNull { it.height } ?: 0
        return layout(width, height) {
            var x = 0
            used.forEach { p ->
                val y = (height - p.height) / 2
                p.placeRelative(x, y)
                x += p.width + gap
            }
        }
    }
}
