/*
 * Arranges children left to right in rows, wrapping to a new row when the next child and its
 * spacing would pass the available width, then widens each child of a full row to use leftover
 * space. A first pass reads each child's intrinsic width to group indices into rows. A second pass
 * measures each child at a fixed width and records its position. Each row is as tall as its
 * tallest child, and rows are separated by lineSpacing.
 */
package com.belnorel.app.feature.tools.directioncompass

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.max
import kotlin.math.min

@Composable
fun CompassJustifiedFlow(
    modifier: Modifier = Modifier,
    spacing: Dp = 8.dp,
    lineSpacing: Dp = 8.dp,
    content: @Composable () -> Unit
) {
    // The policy is rebuilt only when spacing or lineSpacing change.
    val policy = remember(spacing, lineSpacing) {
        MeasurePolicy { measurables, constraints ->
            data class Placed(val placeable: Placeable, val x: Int, val y: Int)

            val spacingPx = spacing.roundToPx()
            val lineSpacingPx = lineSpacing.roundToPx()
            val maxExtraPerItemPx = 36.dp.roundToPx()
            // Unbounded width becomes Int.MAX_VALUE, so nothing wraps, and the stretch step below
            // gives no extra width.
            val availableWidth = if (constraints.hasBoundedWidth) constraints.maxWidth else Int.MAX_VALUE
            val naturalWidths = measurables.map { measurable ->
                min(measurable.maxIntrinsicWidth(Int.MAX_VALUE), availableWidth)
            }
            // Rows hold indices into measurables. The list starts with one empty row so
            // rows.last() always exists, and it stays that way when there are no children.
            val rows = mutableListOf(mutableListOf<Int>())
            var rowWidth = 0

            measurables.indices.forEach { index ->
                val itemWidth = naturalWidths[index]
                val nextWidth = itemWidth + if (rows.last().isEmpty()) 0 else spacingPx
                // A child never wraps while the current row is empty, so a child as wide as the
                // row still gets a row. Example: width 300, spacing 8, widths 140, 140, 140. After
                // two children rowWidth is 288; the third needs 148, 436 > 300, so it wraps.
                if (rows.last().isNotEmpty() && rowWidth + nextWidth > availableWidth + 0.5f) {
                    rows.add(mutableListOf())
                    rowWidth = 0
                }
                rowWidth += itemWidth + if (rows.last().isEmpty()) 0 else spacingPx
                rows.last() += index
            }

            val placements = mutableListOf<Placed>()
            var y = 0
            var widestRow = 0
            rows.forEachIndexed { rowIndex, row ->
                val baseWidth = row.sumOf { index -> naturalWidths[index] } + (row.size - 1).coerceAtLeast(0) * spacingPx
                // A shorter last row keeps its natural widths instead of being stretched.
                val isOrphanLastRow = rowIndex == rows.lastIndex && rowIndex > 0 && row.size < rows[rowIndex - 1].size
                // Example: width 300 with a row of 140 and 140 gives base 288, so each child gains
                // 12 / 2 = 6 and becomes 146. The gain per child is capped at 36dp.
                val extraPerItem = if (row.size < 2 || isOrphanLastRow || availableWidth == Int.MAX_VALUE) {
                    0f
                } else {
                    (availableWidth - baseWidth).coerceAtLeast(0).toFloat() / row.size
                }.coerceAtMost(maxExtraPerItemPx.toFloat())
                var x = 0
                var rowHeight = 0
                row.forEach { index ->
                    val targetWidth = min((naturalWidths[index] + extraPerItem).toInt(), availableWidth)
                    val placeable = measurables[index].measure(Constraints.fixedWidth(targetWidth))
                    placements += Placed(placeable, x, y)
                    x += targetWidth + spacingPx
                    rowHeight = max(rowHeight, placeable.height)
                }
                // Subtracting spacingPx drops the gap added after the row's last child.
                widestRow = max(widestRow, x - spacingPx)
                y += rowHeight + lineSpacingPx
            }

            // Removes the line spacing added after the last row. With no children, y equals
            // lineSpacingPx and the height is 0.
            val height = (y - lineSpacingPx).coerceAtLeast(0)
            // A bounded layout always takes the full maxWidth, whatever its rows measure.
            val width = if (constraints.hasBoundedWidth) constraints.maxWidth else widestRow
            layout(width, height) {
                placements.forEach { it.placeable.placeRelative(it.x, it.y) }
            }
        }
    }
    Layout(content = content, modifier = modifier, measurePolicy = policy)
}
