/*
 * Turns any element into a rounded paper card with a soft drop shadow, a paper fill, an accent
 * tint along its bottom and two thin borders. The drawing lambda is built once per accent and then
 * attached with drawWithContent. The tint is drawn beneath the element's own content, and the
 * borders are drawn over it.
 */
package com.belnorel.app.feature.tools.moodjournal

import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.iosShadow

@Composable
internal fun Modifier.paperSurface(accent: Color): Modifier {
    val shape = ContinuousRoundedRectShape(22.dp)
    // Keyed on accent, so the same lambda is reused across recompositions until the accent
    // changes.
    val drawPaper = remember<ContentDrawScope.() -> Unit>(accent) {
        {
            // Accent tint fading in along the bottom edge.
            val foot = 140.dp.toPx()
            // This paints a 140dp band at the bottom, fading from alpha 0 to 0.22. With a 400px
            // height at density 1, it covers y 260 to 400. On shorter elements the band starts
            // above the top and is clipped.
            drawRect(
                brush = Brush.verticalGradient(
                    listOf(accent.copy(alpha = 0f), accent.copy(alpha = 0.22f)),
                    startY = size.height - foot,
                    endY = size.height,
                ),
                topLeft = Offset(0f, size.height - foot),
                size = Size(size.width, foot),
            )
            // The tint is drawn before this call and the rings after it, so children cover the
            // tint but not the rings.
            drawContent()
            // Inner vermilion ring and outer hairline border.
            val inset = 7.dp.toPx()
            // A 7dp inset on every side trims 14dp from each dimension. A 15dp radius (22 minus 7)
            // keeps the ring concentric with the shape.
            drawRoundRect(
                color = BiographyStyle.vermilion.copy(alpha = 0.16f),
                topLeft = Offset(inset, inset),
                size = Size(size.width - inset * 2, size.height - inset * 2),
                cornerRadius = CornerRadius(15.dp.toPx()),
                style = Stroke(0.7.dp.toPx()),
            )
            // Offsetting by 0.3dp, half the 0.6dp stroke, keeps the hairline inside the bounds. A
            // 21.7dp radius follows the 22dp edge.
            drawRoundRect(
                color = BiographyStyle.hair,
                topLeft = Offset(0.3.dp.toPx(), 0.3.dp.toPx()),
                size = Size(size.width - 0.6.dp.toPx(), size.height - 0.6.dp.toPx()),
                cornerRadius = CornerRadius(21.7.dp.toPx()),
                style = Stroke(0.6.dp.toPx()),
            )
        }
    }
    // The shadow comes before clip so it is not cut off. The background comes after clip so the
    // paper fills only the rounded shape.
    return iosShadow(
        shape = shape,
        color = Color.Black.copy(alpha = 0.09f),
        radius = 16.dp,
        y = 7.dp,
    )
        .clip(shape)
        .background(BiographyStyle.paper)
        .then(Modifier.drawWithContent(drawPaper))
}
