/*
 * Lays out a slide page as a vertical stack of bands in which the marker children produced by Flex
 * take up whatever height the other children leave over. Flex emits an empty Box tagged with an
 * AskFlexId layoutId. SwiftColumn's measure policy reads that tag to split its children into
 * content bands, which are measured at their natural height, and flex slots, which are never
 * measured or placed but only given a height. Content heights, gaps and flex minimums decide the
 * column height; the leftover is then shared among the flex slots, and a final pass stacks
 * everything from the top.
 */
package com.belnorel.app.feature.ask.slides

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// Layout DSL for Ask slides:
//
// * [SwiftColumn] stacks its children in vertical bands.
// * **The `Flex()` band stretches** to fill whatever height is left after the
//   content bands.
// * No `Spacer()` API — calling `Flex()` IS the spacer. Other bands keep their
//   content's natural height; Flex absorbs the slack.

/**
 * Fills remaining vertical space inside [SwiftColumn]. With [min] > 0 it reserves at least that
 * height.
 */
@Composable
fun Flex(min: Dp = 0.dp) {
    // Only the layoutId matters here: SwiftColumn recognises the slot by this AskFlexId and reads
    // its min, so a Flex wrapped inside another layout would not be seen as a slot by the column.
    Box(Modifier.layoutId(AskFlexId(min)))
}

/** Convenience overload so call sites can write `Flex(64f)`. */
@Composable
fun Flex(min: Float) = Flex(min = min.dp)

/**
 * Vertical layout for a slide page.
 *
 * Units rules:
 * - [spacing] in Dp.
 * - [min] on [Flex] in Dp, but cascade math is done in pixels.
 */
@Composable
fun SwiftColumn(
    modifier: Modifier = Modifier,
    spacing: Dp = 0.dp,
    horizontalAlignment: Alignment.Horizontal = Alignment.Start,
    content: @Composable () -> Unit,
) {
    Layout(
        content = content,
        modifier = modifier,
        measurePolicy =
            remember(spacing, horizontalAlignment) {
                // Remembered on spacing and alignment, so a new policy is created only when one of
                // them changes.
                object : MeasurePolicy {
                    override fun MeasureScope.measure(
                        measurables: List<Measurable>,
                        constraints: Constraints,
                    ): MeasureResult {
                        val spacingPx = spacing.roundToPx()
                        // Measure non-Flex bands; reserve height for Flex(min).
                        val childConstraints =
                            Constraints(
                                minWidth = 0,
                                maxWidth = constraints.maxWidth,
                                minHeight = 0,
                                maxHeight = Int.MAX_VALUE,
                            )
                        // A value of -1 marks a content band; any value of 0 or more is that flex
                        // slot's minimum height in pixels.
                        val flexMinPx = IntArray(measurables.size) { -1 }
                        // Stays null at flex indices, and the placement pass uses that null to
                        // tell the two kinds apart.
                        val placeables = arrayOfNulls<Placeable>(measurables.size)
                        var contentHeightSum = 0
                        var maxPlaceableWidth = 0

                        measurables.forEachIndexed { index, measurable ->
                            val flex = measurable.layoutId as? AskFlexId
                            if (flex != null) {
                                flexMinPx[index] = flex.min.roundToPx()
                            } else {
                                // Height is unbounded so each band reports its natural height,
                                // while its width is capped at the column's max width.
                                val placeable = measurable.measure(childConstraints)
                                placeables[index] = placeable
                                contentHeightSum += placeable.height
                                if (placeable.width > maxPlaceableWidth) maxPlaceableWidth = placeable.width
                            }
                        }

                        // Spacing goes between every pair of neighbours, flex slots included, so 4
                        // children with 8 px spacing give 24 px of gaps.
                        val gaps =
                            if (measurables.size > 1) (measurables.size - 1) * spacingPx else 0
                        val flexCount = flexMinPx.count { it >= 0 }
                        val sumFlexMin = flexMinPx.filter { it >= 0 }.sum()

                        // With a bounded width the column takes the full max width; only when the
                        // width is unbounded does it shrink to the widest band.
                        val layoutW =
                            if (constraints.hasBoundedWidth) {
                                constraints.maxWidth
                            } else {
                                maxPlaceableWidth.coerceIn(constraints.minWidth, constraints.maxWidth)
                            }

                        val contentTotal = contentHeightSum + gaps + sumFlexMin
                        // A flex slot makes the column fill any bounded height; with no flex slot,
                        // or with an unbounded height, the column wraps its content total clamped
                        // to the constraints.
                        val layoutH =
                            when {
                                constraints.hasFixedHeight -> constraints.maxHeight
                                flexCount > 0 && constraints.hasBoundedHeight -> constraints.maxHeight
                                else ->
                                    contentTotal.coerceIn(
                                        constraints.minHeight,
                                        if (constraints.hasBoundedHeight) constraints.maxHeight else Int.MAX_VALUE,
                                    )
                            }

                        val flexHeights = IntArray(measurables.size)
                        if (flexCount > 0) {
                            // This is the leftover after content and gaps; flex minimums are not
                            // subtracted here because the loop below hands them out.
                            var remainingForFlex = (layoutH - contentHeightSum - gaps).coerceAtLeast(0)
                            val unresolved =
                                flexMinPx.indices.filter { flexMinPx[it] >= 0 }.toMutableList()
                            // Each round gives every slot whose minimum is larger than an equal
                            // share exactly its minimum, drops it, and retries with what is left.
                            // For example, 400 px shared by mins 0 and 300 gives a share of 200,
                            // so the 300 slot takes 300 and the other slot gets the last 100.
                            while (unresolved.isNotEmpty()) {
                                val share = remainingForFlex.toFloat() / unresolved.size
                                val over = unresolved.filter { flexMinPx[it] > share }
                                if (over.isEmpty()) {
                                    var left = remainingForFlex
                                    unresolved.forEachIndexed { i, idx ->
                                        val h = if (i == unresolved.lastIndex) left else share.toInt()
                                        flexHeights[idx] = h
                                        left -= h
                                    }
                                    unresolved.clear()
                                } else {
                                    over.forEach { idx ->
                                        flexHeights[idx] = flexMinPx[idx]
                                        remainingForFlex -= flexMinPx[idx]
                                        unresolved.remove(idx)
                                    }
                                    // Minimums can exceed what is left. The floor keeps later
                                    // shares at zero, but those slots still receive their full
                                    // minimum, so the bands can extend below layoutH.
                                    remainingForFlex = remainingForFlex.coerceAtLeast(0)
                                }
                            }
                        }

                        val direction = layoutDirection
                        return layout(layoutW, layoutH) {
                            var y = 0
                            // Walks every child in order, flex slots included; for a flex slot
                            // only its computed height advances y.
                            placeables.forEachIndexed { index, p ->
                                val h =
                                    if (p != null) {
                                        val x = horizontalAlignment.align(p.width, layoutW, direction)
                                        p.placeRelative(x, y)
                                        p.height
                                    } else {
                                        flexHeights[index]
                                    }
                                y += h
                                // Adds spacing after every child but the last, matching the gaps
                                // counted during measurement.
                                if (index < measurables.size - 1) y += spacingPx
                            }
                        }
                    }
                }
            },
    )
}
