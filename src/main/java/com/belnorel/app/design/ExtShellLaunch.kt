package com.belnorel.app.design

import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// Whether motion should be reduced; false by default.
val LocalReduceMotion = compositionLocalOf { false }

// Whether the launch overlay is currently shown; false by default.
val LocalLaunchOverlayVisible = compositionLocalOf { false }

// Whether the launch scene is frozen; false by default.
val LocalLaunchSceneFrozen = compositionLocalOf { false }

// Whether the app content is active; true by default.
val LocalAppContentIsActive = compositionLocalOf { true }

// Lower-case names some callers use for the same locals.
@JvmField val localReduceMotion = LocalReduceMotion
@JvmField val localLaunchOverlayVisible = LocalLaunchOverlayVisible
@JvmField val localLaunchSceneFrozen = LocalLaunchSceneFrozen
@JvmField val localAppContentIsActive = LocalAppContentIsActive

// Draws a stroke of [width] on top of the content, centered on the shape's outline: half of it
// falls inside the shape edge, half outside.
fun Modifier.centeredStroke(shape: Shape, color: Color, width: Dp): Modifier =
    drawWithContent {
        // Content is drawn first so the stroke sits on top of it.
        drawContent()
        val stroke = Stroke(width = width.toPx())
        val outline = shape.createOutline(size, layoutDirection, this)
        when (outline) {
            is Outline.Rectangle -> drawRect(color, outline.rect.topLeft, outline.rect.size, style = stroke)
            is Outline.Rounded -> {
                // A path keeps each corner's own x and y radii.
                val path = Path().apply { addRoundRect(outline.roundRect) }
                drawPath(path, color, style = stroke)
            }
            is Outline.Generic -> drawPath(outline.path, color, style = stroke)
        }
    }

// iOS/CSS text-shadow uses a blur radius, while Compose [Shadow] takes a Gaussian sigma, so the
// blur radius is converted here. Positive [offsetY] moves the shadow below the text.
@Composable
fun iosTextShadow(color: Color, blurRadius: Dp, offsetX: Dp = 0.dp, offsetY: Dp = 0.dp): Shadow {
    val density = LocalDensity.current
    val blurPx = with(density) { blurRadius.toPx() }
    // Converts the blur radius in px to a sigma: sigma = (blur / 2 - 0.5) / 0.57735. For example,
    // 10 px gives (5 - 0.5) / 0.57735 ≈ 7.79. Radii of 1 px or less would give zero or a negative
    // sigma, so the result is kept at 0.01 or more.
    val compatibleSigma = (((blurPx / 2f) - 0.5f) / 0.57735f).coerceAtLeast(0.01f)
    return Shadow(
        color = color,
        offset = Offset(with(density) { offsetX.toPx() }, with(density) { offsetY.toPx() }),
        blurRadius = compatibleSigma,
    )
}

// Applies a brightness offset (as a fraction of 255) and a luminance-weighted saturation color
// matrix to the content, by drawing it into a layer with a color filter.
fun Modifier.brightnessSaturation(brightness: Float, saturation: Float): Modifier {
    // Identity settings skip the offscreen layer entirely.
    if (brightness == 0f && saturation == 1f) return this
    // Each RGB row sums to (r + g + b) * s + saturation = 1, so grays stay gray at any saturation.
    // Saturation 0 gives luminance-weighted grayscale.
    val r = 0.213f; val g = 0.715f; val b = 0.072f
    val s = 1f - saturation
    // Brightness is a fraction of 255, so 0.1 adds 25.5 to each color channel. The alpha row
    // leaves alpha unchanged.
    val d = brightness * 255f
    val m = ColorMatrix(
        floatArrayOf(
            r * s + saturation, g * s, b * s, 0f, d,
            r * s, g * s + saturation, b * s, 0f, d,
            r * s, g * s, b * s + saturation, 0f, d,
            0f, 0f, 0f, 1f, 0f,
        )
    )
    return drawWithContent {
        drawIntoCanvas { canvas ->
            val paint = Paint().apply { colorFilter = ColorFilter.colorMatrix(m) }
            // Everything drawn until restore goes into this layer, and the color filter is applied
            // when the layer is composited.
            canvas.saveLayer(Rect(Offset.Zero, size), paint)
            drawContent()
            canvas.restore()
        }
    }
}

// Fills an ellipse with a radial gradient by drawing a circle of radius width / 2 at [center],
// scaled vertically to [height]. Nothing is drawn for a non-positive width or height.
fun DrawScope.fillSoftEllipse(center: Offset, width: Float, height: Float, colors: List<Color>) {
    if (width <= 0f || height <= 0f) return
    val radius = width / 2f
    val canvas = drawContext.canvas
    val oldSize = drawContext.size
    canvas.save()
    try {
        drawContext.transform.apply {
            translate(center.x, center.y)
            // Scaling y by height / width squashes the circle of radius width / 2 to height / 2
            // vertically. For example, width 100 and height 40 give a factor of 0.4 and a 100 × 40
            // ellipse.
            scale(1f, height / width, Offset.Zero)
        }
        drawCircle(
            brush = Brush.radialGradient(colors = colors, center = Offset.Zero, radius = radius),
            radius = radius,
            center = Offset.Zero,
        )
    } finally {
        canvas.restore()
        // The size is put back along with the canvas state, so the scope leaves with the size it
        // entered with.
        drawContext.size = oldSize
    }
}
