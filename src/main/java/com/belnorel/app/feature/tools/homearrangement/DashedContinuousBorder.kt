/*
 * Builds a Compose Modifier that paints a dashed border behind the content. The outline is
 * recomputed on every draw pass from the current size and layout direction. The dash lengths are
 * read as dp and converted to pixels.
 */
package com.belnorel.app.feature.tools.homearrangement

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// Draws a dashed stroke along the shape's outline, inset by half the stroke width.
// Only path-based (generic) outlines are drawn.
fun Modifier.dashedContinuousBorder(
    shape: Shape,
    color: Color,
    width: Dp,
    dash: FloatArray
): Modifier = drawBehind {
    val stroke = width.toPx()
    val inset = stroke / 2
    // Shrinking by the full stroke and then shifting by half keeps the whole stroke inside the
    // bounds. For example, a 100px box with a 4px stroke gets a 96px outline at offset 2, so the
    // stroke spans 0 to 100.
    val outline = shape.createOutline(Size(size.width - stroke, size.height - stroke), layoutDirection, this)
    // Rectangle and rounded-rectangle outlines fall through, and nothing is drawn for them.
    if (outline is Outline.Generic) {
        translate(inset, inset) {
            // Only dash[0] (on length) and dash[1] (off length) are read, so dash must hold at
            // least two values.
            drawPath(
                path = outline.path,
                color = color,
                style = Stroke(
                    width = stroke,
                    pathEffect = PathEffect.dashPathEffect(
                        floatArrayOf(dash[0].dp.toPx(), dash[1].dp.toPx())
                    )
                )
            )
        }
    }
}
