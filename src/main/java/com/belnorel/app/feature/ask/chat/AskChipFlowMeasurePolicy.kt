/*
 * Lays out chips in wrapped rows. Children are measured without limits, one pass assigns their
 * offsets while tracking row height and the widest row, and the total size is clamped to the
 * constraints before placement.
 */
package com.belnorel.app.feature.ask.chat

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp

/**
 * Start-aligned wrapping flow layout for chips: children are placed left to
 * right at their natural size with a 6dp gap and wrap to a new row when the
 * next one would exceed the maximum width.
 */
private object AskChipFlowMeasurePolicy : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        val gap = 6.dp.roundToPx()
        // Because there are no limits, a chip wider than maxWidth keeps its full width and
        // overflows instead of shrinking.
        val unboundedConstraints = Constraints(
            minWidth = 0,
            maxWidth = Constraints.Infinity,
            minHeight = 0,
            maxHeight = Constraints.Infinity,
        )

        val cells = measurables.map { measurable ->
            measurable.measure(unboundedConstraints)
        }

        val originalPlacements = mutableListOf<Pair<Int, Int>>()
        // Includes the trailing gap after the last cell of the current row.
        var rowX = 0
        var rowY = 0
        var rowHeight = 0
        var maxUsedWidth = 0

        cells.forEachIndexed { _, cell ->
            val shouldWrap = rowX > 0 && rowX + cell.width > (
                if (constraints.hasBoundedWidth) constraints.maxWidth else Constraints.Infinity
            )

            // A wrap happens only when the row already holds a chip, so an oversized chip gets a
            // row to itself. For example, with maxWidth 100, gap 6 and three widths of 40, the
            // chips sit at x 0 and 46, and then 92 + 40 > 100 wraps.
            if (shouldWrap) {
                rowY += rowHeight + gap
                rowX = 0
                rowHeight = 0
            }

            originalPlacements.add(rowX to rowY)
            rowX += cell.width + gap
            rowHeight = maxOf(rowHeight, cell.height)
            // Removing the trailing gap gives the right edge of the chip just placed.
            maxUsedWidth = maxOf(maxUsedWidth, rowX - gap)
        }

        // When width is unbounded, the upper bound is kept at least minWidth, because coerceIn
        // throws if its maximum is below its minimum.
        val boundedWidth = maxUsedWidth.coerceIn(
            constraints.minWidth,
            if (constraints.hasBoundedWidth) constraints.maxWidth else maxOf(maxUsedWidth, constraints.minWidth),
        )
        // No gap follows the last row, and with no chips the height is 0 before clamping.
        val totalHeight = rowY + rowHeight
        val boundedHeight = totalHeight.coerceIn(
            constraints.minHeight,
            if (constraints.hasBoundedHeight) constraints.maxHeight else maxOf(totalHeight, constraints.minHeight),
        )

        return layout(boundedWidth, boundedHeight) {
            cells.forEachIndexed { index, cell ->
                val (placedX, placedY) = originalPlacements[index]
                // placeRelative mirrors x in right-to-left layouts, so rows start from the leading
                // edge.
                cell.placeRelative(
                    placedX,
                    placedY,
                )
            }
        }
    }
}
