package com.belnorel.app.feature.tools.wishoracle

import android.graphics.BlurMaskFilter
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.spring
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.delay
import kotlin.math.sqrt

// The casting step of the phase, or 0 when the phase is not Casting.
val WishOracleStagePhase.step: Int
    get() = (this as? WishOracleStagePhase.Casting)?.step ?: 0

val WishOracleStagePhase.isCasting: Boolean
    get() = this is WishOracleStagePhase.Casting

// Measures the content unconstrained, fills the incoming bounds and places the content
// so that its centre sits at (cx, cy).
internal fun Modifier.centeredAt(cx: Dp, cy: Dp): Modifier = layout { measurable, constraints ->
    val placeable = measurable.measure(Constraints())
    layout(constraints.maxWidth, constraints.maxHeight) {
        // Content 40px wide with cx at 100px is placed at x = 80.
        placeable.place(
            cx.roundToPx() - placeable.width / 2,
            cy.roundToPx() - placeable.height / 2,
        )
    }
}

// Draws a blurred, filled ellipse of the given colour behind the content, covering its bounds.
internal fun Modifier.softEllipse(color: Color, sigma: Dp): Modifier = drawBehind {
    // This holds the sigma in pixels. For example, a sigma of 10.5px gives a blur radius of (10.5
    // − 0.5) / 0.57735 ≈ 17.3.
    val radius = sigma.toPx()
    val paint = Paint()
    val native = paint.asFrameworkPaint()
    native.isAntiAlias = true
    native.color = color.toArgb()
    // Turns the Gaussian sigma into a BlurMaskFilter radius (sigma = 0.57735 * radius + 0.5),
    // kept above a small floor.
    native.maskFilter = BlurMaskFilter(
        ((radius - 0.5f) / 0.57735f).coerceAtLeast(0.1f),
        BlurMaskFilter.Blur.NORMAL,
    )
    drawContext.canvas.drawOval(0f, 0f, size.width, size.height, paint)
}

// A spring spec given as stiffness and damping; the damping is turned into a damping
// ratio for a unit mass.
internal fun <T> interpolatingSpring(stiffness: Float, damping: Float): AnimationSpec<T> =
    spring(dampingRatio = damping / (2f * sqrt(stiffness)), stiffness = stiffness)

// Starts at the first target, then on every target change waits delayMillis (when positive)
// and animates to the new target with spec.
@Composable
internal fun animateFloatDelayed(
    target: Float,
    delayMillis: Int,
    spec: AnimationSpec<Float>,
): State<Float> {
    // Remembered once with the first target, so later targets animate from wherever the value is
    // instead of resetting it.
    val animatable = remember { Animatable(target) }
    // Keyed on target, so a new target cancels any pending delay or running animation and restarts
    // from the current value.
    LaunchedEffect(target) {
        // On first composition the delay still runs, but animating to the value already held
        // changes nothing.
        if (delayMillis > 0) delay(delayMillis.toLong())
        animatable.animateTo(target, spec)
    }
    return animatable.asState()
}
