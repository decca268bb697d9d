package com.belnorel.app.design

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer

// Standard ease-in, ease-out and ease-in-out cubic-bezier curves.
val EaseIn = CubicBezierEasing(0.42f, 0f, 1f, 1f)
val EaseOut = CubicBezierEasing(0f, 0f, 0.58f, 1f)
val EaseInOut = CubicBezierEasing(0.42f, 0f, 0.58f, 1f)
@JvmField val easeOut: Easing = EaseOut
@JvmField val easeInOut: Easing = EaseInOut

/**
 * A `clickable` without an indication, for elements that bring their own
 * press feedback.
 */
fun Modifier.plainClickable(enabled: Boolean = true, onClick: () -> Unit): Modifier = composed {
    // remember keeps one interaction source per call site across recompositions.
    val interaction = remember { MutableInteractionSource() }
    clickable(
        interactionSource = interaction,
        indication = null,
        enabled = enabled,
        onClick = onClick,
    )
}

/**
 * Press feedback: while pressed, the element is scaled to [pressedScale] and
 * faded to [pressedAlpha], animated on the ease-out curve.
 */
fun Modifier.pressable(
    enabled: Boolean = true,
    pressedScale: Float = 0.975f,
    pressedAlpha: Float = 0.88f,
    onClick: () -> Unit,
): Modifier = composed {
    // The same source feeds collectIsPressedAsState and clickable, so pressed tracks this
    // element's own touches.
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    // One spec for both animations keeps scale and alpha in step over 120 ms.
    val spec = tween<Float>(durationMillis = 120, easing = EaseOut)
    // When disabled, the targets stay at 1f even while pressed.
    val scale by animateFloatAsState(
        targetValue = if (pressed && enabled) pressedScale else 1f,
        animationSpec = spec,
        label = "pressScale",
    )
    val alpha by animateFloatAsState(
        targetValue = if (pressed && enabled) pressedAlpha else 1f,
        animationSpec = spec,
        label = "pressAlpha",
    )
    graphicsLayer {
        scaleX = scale
        scaleY = scale
        this.alpha = alpha
        // Content drawn outside the bounds is not cut off while scaled.
        clip = false
        // Apply alpha to each draw call instead of an offscreen layer.
        compositingStrategy = CompositingStrategy.ModulateAlpha
    }
        .clickable(
            interactionSource = interaction,
            indication = null,
            enabled = enabled,
            onClick = onClick,
        )
}
