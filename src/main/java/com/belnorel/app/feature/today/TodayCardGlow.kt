/*
 * Draws a soft colored glow behind a card's content, clipped to an 18 dp continuous rounded
 * rectangle so it stays inside the card. The glow's color and opacity animate toward their
 * targets, or jump straight to them when reduce motion is on. Each draw pass builds the clip from
 * the current layout size, then paints a radial-gradient circle squashed into an ellipse near the
 * card's top or bottom edge.
 */
package com.belnorel.app.feature.today

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.addOutline
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.easeInOut
import com.belnorel.app.feature.today.support.LocalTodayReduceMotion

fun Modifier.todayCardGlow(
    color: Color,
    opacity: Float,
    atTop: Boolean = false,
    size: Size = Size(width = 260.0f, height = 120.0f),
    blur: Float = 38.0f,
    yOffset: Float = 26.0f,
): Modifier = composed {
    // With reduce motion on, both animations use a zero-length tween, so new targets take effect
    // at once.
    val reduceMotion = LocalTodayReduceMotion.current
    val animatedColor by
        animateColorAsState(
            targetValue = color,
            animationSpec = if (reduceMotion) tween(durationMillis = 0) else tween(durationMillis = 450, easing = easeInOut),
            label = "glowColor",
        )
    val animatedOpacity by
        animateFloatAsState(
            targetValue = opacity,
            animationSpec = if (reduceMotion) tween(durationMillis = 0) else tween(durationMillis = 550, easing = easeInOut),
            label = "glowOpacity",
        )
    this.drawBehind {
        // Skips all path and gradient work once the glow has faded to effectively invisible.
        if (animatedOpacity <= 0.001f) return@drawBehind
        val shape = ContinuousRoundedRectShape(18.dp)
        // The outline uses the explicit draw-area size, unlike the bare size below.
        val cardOutline = shape.createOutline(this.size, layoutDirection, this)
        val clipPath =
            Path().apply {
                addOutline(cardOutline)
            }
        clipPath(path = clipPath, clipOp = ClipOp.Intersect) {
            // Here size means the function parameter, not the draw area, because a parameter
            // shadows the receiver's member; the default gives 260 by 120 dp.
            val targetWidth = size.width.dp.toPx()
            val targetHeight = size.height.dp.toPx()
            val centerX = this.size.width / 2f
            // With atTop false and the defaults, the center sits 120/2 - 26 = 34 dp above the
            // bottom edge.
            val centerY = if (atTop) targetHeight / 2f + yOffset.dp.toPx() else this.size.height - targetHeight / 2f + yOffset.dp.toPx()
            val yScale = blur.dp.toPx()
            // Defaults give radiusX = 130 + 30.4 = 160.4 dp and radiusY = 60 + 30.4 = 90.4 dp, so
            // the scale below is about 0.56.
            val radiusX = targetWidth / 2f + yScale * 0.8f
            val radiusY = targetHeight / 2f + yScale * 0.8f

            // Squash the circle vertically into an ellipse around the glow center.
            scale(scaleX = 1f, scaleY = radiusY / radiusX, pivot = Offset(centerX, centerY)) {
                // The gradient radius matches the circle radius, so the alpha reaches zero exactly
                // at the rim.
                drawCircle(
                    brush =
                        Brush.radialGradient(
                            colorStops = arrayOf(
                                0.0f to animatedColor.copy(alpha = animatedOpacity * 0.90f),
                                0.55f to animatedColor.copy(alpha = animatedOpacity * 0.62f),
                                1.0f to animatedColor.copy(alpha = 0f),
                            ),
                            center = Offset(centerX, centerY),
                            radius = radiusX,
                        ),
                    radius = radiusX,
                    center = Offset(centerX, centerY),
                )
            }
        }
    }
}
