/*
 * Adds a layout modifier that measures the given text with a TextMeasurer, then lays out the
 * wrapped content at a narrower width and places it at the origin. The width comes only from the
 * text and style passed in, so they must match what the child renders.
 */
package com.belnorel.app.design

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.layout
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints

/**
 * Reduces dangling short last lines such as "before it / runs" by narrowing the
 * layout width as far as possible without adding lines or height.
 */
@Composable
fun Modifier.balancedLines(
    text: String,
    style: TextStyle,
    maxLines: Int = Int.MAX_VALUE,
    measurer: TextMeasurer = rememberTextMeasurer(),
): Modifier {
    // Cached, so the search closure is rebuilt only when the text, measurer, style or maxLines
    // changes.
    val measure: MeasureScope.(Measurable, Constraints) -> MeasureResult =
        remember(text, measurer, style, maxLines) {
            measure@{ measurable, constraints ->
                val availableWidth = constraints.maxWidth
                // Unbounded, zero or negative widths and empty text skip balancing and pass the
                // constraints through unchanged.
                if (!availableWidth.isFiniteConstraint() || text.isEmpty()) {
                    val placeable = measurable.measure(constraints)
                    return@measure layout(placeable.width, placeable.height) {
                        placeable.place(0, 0)
                    }
                }

                // This full-width measurement sets the line count and height that every narrower
                // candidate must not exceed.
                val bounded = measurer.measure(
                    text = text,
                    style = style,
                    overflow = TextOverflow.Clip,
                    maxLines = maxLines,
                    constraints = Constraints(maxWidth = availableWidth),
                )

                // With one line, or with text already clipped by maxLines, nothing can be
                // balanced, so the width is the natural single-line width capped at the available
                // width.
                val width = if (bounded.lineCount <= 1 || bounded.hasVisualOverflow) {
                    measurer.measure(
                        text = text,
                        style = style,
                        softWrap = false,
                        maxLines = 1,
                    ).size.width.coerceAtMost(availableWidth)
                } else {
                    // Binary search for the narrowest width that keeps the line count and height.
                    var low = (availableWidth * 0.45f).toInt().coerceAtLeast(1)
                    // high always holds a width known to fit, and low starts at 45% of the
                    // available width, so a width of 300 gives a range of 135 to 300.
                    var high = availableWidth
                    // Nine halvings shrink that 165-pixel range until low and high are adjacent,
                    // and high then gets one pixel added, capped at the available width.
                    repeat(9) {
                        val candidate = (low + high) / 2
                        val result = measurer.measure(
                            text = text,
                            style = style,
                            overflow = TextOverflow.Clip,
                            maxLines = maxLines,
                            constraints = Constraints(maxWidth = candidate),
                        )
                        // A candidate may be up to one pixel taller than the reference.
                        val stillFits = result.lineCount <= bounded.lineCount &&
                            result.size.height <= bounded.size.height + 1
                        if (stillFits) high = candidate else low = candidate
                    }
                    (high + 1).coerceAtMost(availableWidth)
                }

                // minWidth is reset so that a parent minimum wider than the chosen width cannot
                // make the constraints invalid.
                val placeable = measurable.measure(
                    constraints.copy(minWidth = 0, maxWidth = width),
                )
                layout(width, placeable.height) {
                    placeable.place(0, 0)
                }
            }
        }
    return this.layout(measure)
}

private fun Int.isFiniteConstraint(): Boolean =
    this != Constraints.Infinity && this > 0
