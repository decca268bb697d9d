package com.belnorel.app.design

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Draws a blurred shadow of [shape] behind the content, offset by [x] and [y]. */
fun Modifier.iosShadow(
    color: Color,
    radius: Dp,
    x: Dp = 0.dp,
    y: Dp = 0.dp,
    shape: Shape = RectangleShape,
    dx: Dp? = null,
    dy: Dp? = null,
    offsetY: Dp? = null,
): Modifier = iosShadowLayer(color, radius, dx ?: x, dy ?: offsetY ?: y, shape)

/** [iosShadow] once the offset names callers use (dx, dy, offsetY) are resolved. */
private fun Modifier.iosShadowLayer(
    color: Color,
    radius: Dp,
    x: Dp,
    y: Dp,
    shape: Shape,
): Modifier = drawBehind {
    // A fully transparent color draws nothing, so return before allocating a paint.
    if (color.alpha <= 0f) return@drawBehind

    // Convert the blur radius into the framework's shadow-layer radius.
    val blur = (radius.toPx() / 2f - 0.5f).coerceAtLeast(0f) / 0.57735f
    val paint = Paint().apply {
        asFrameworkPaint().apply {
            isAntiAlias = true
            // With a transparent fill, only the shadow layer shows, not the shape itself.
            this.color = Color.Transparent.toArgb()
            // For a 10px radius, blur is (5 - 0.5) / 0.57735 ≈ 7.79.
            setShadowLayer(blur, x.toPx(), y.toPx(), color.toArgb())
        }
    }

    // The outline follows the current size and layout direction.
    when (val outline = shape.createOutline(size, layoutDirection, this)) {
        is Outline.Rectangle -> drawContext.canvas.drawRect(outline.rect, paint)
        is Outline.Rounded -> drawContext.canvas.drawPath(
            Path().apply { addRoundRect(outline.roundRect) },
            paint,
        )
        is Outline.Generic -> drawContext.canvas.drawPath(outline.path, paint)
    }
}
