/*
 * Lays out one text child at a width chosen by AskWrapBalance, so multi-line text does not end
 * with a near-empty last line. A separate text measurer lays the same text out at each trial
 * width. The real child is then measured at the chosen width, placed at the origin and given its
 * baselines.
 */
package com.belnorel.app.feature.ask.chat

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.FirstBaseline
import androidx.compose.ui.layout.LastBaseline
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Constraints
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.core.i18n.VerbatimText
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast

@Composable
internal fun AskWrapText(
    text: AnnotatedString,
    style: TextStyle,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    verbatim: Boolean = true,
    onTextLayout: ((TextLayoutResult) -> Unit)? = null,
) {
    val measurer = rememberTextMeasurer()
    // The policy is rebuilt when the style, measurer or text changes, so the measure lambda always
    // sees the current text.
    val measurePolicy = remember(style, measurer, text) {
        MeasurePolicy { measurables, constraints ->
            val width = constraints.maxWidth
            // Balancing needs a bounded width, so unbounded constraints are passed through as they
            // are.
            val adj = if (width == Constraints.Infinity) width else {
                // The step is half the font size; a font measuring 32px gives 16px steps.
                val stepPx = (style.fontSize.toPx() * 0.5f).roundToInt()
                AskWrapBalance.pickWidth(width, stepPx) { w ->
                    AskWrapBalance.shapeOf(
                        measurer.measure(
                            text = text, style = style,
                            constraints = Constraints(maxWidth = w),
                        )
                    )
                }
            }
            // minWidth is reset to 0 so the child can take the narrower width; a positive minWidth
            // is applied again when the layout size is reported.
            val ph = measurables.first().measure(
                constraints.copy(minWidth = 0, maxWidth = adj))
            // Both baselines are forwarded so parents that align on them still line this text up
            // correctly.
            layout(
                width = ph.width.coerceAtLeast(constraints.minWidth),
                height = ph.height,
                alignmentLines = mapOf(
                    FirstBaseline to ph[FirstBaseline],
                    LastBaseline to ph[LastBaseline],
                ),
            ) { ph.place(0, 0) }
        }
    }
    Layout(
        content = {
            if (verbatim) {
                // Both branches pass the same text, color, style and callback; the wrapper calls
                // onTextLayout only when it is non-null.
                VerbatimText(
                    text = text, color = color,
                    onTextLayout = { onTextLayout?.invoke(it) }, style = style,
                )
            } else {
                Text(
                    text = text, color = color,
                    onTextLayout = { onTextLayout?.invoke(it) }, style = style,
                )
            }
        },
        modifier = modifier,
        measurePolicy = measurePolicy,
    )
}
