/*
 * Animates wish-oracle coins in two variants: a single coin, and a row of three that launch one
 * after another. Both take their animation targets from the phase's step and casting flag, and
 * Compose springs toward new targets whenever those change. With reduce-motion on, the coins stay
 * flat and unlifted. The single coin shows the result glyph only when landed, and each coin in the
 * row takes its face from isBack.
 */
package com.belnorel.app.feature.tools.wishoracle

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.SwiftUIAnimation

// Single coin that flips, lifts and grows while casting; shows the result once landed.
@Composable
fun WishOracleCoinStack(
    size: Dp,
    phase: WishOracleStagePhase,
    result: String?,
    reduceMotion: Boolean,
) {
    val coinSize = size * 0.6f
    val step = phase.step
    // Only odd steps lift and enlarge the coin, so it rises and settles on alternate half-turns:
    // step 3 lifts, step 4 lands.
    val showFlying = phase.isCasting && step % 2 == 1 && !reduceMotion
    val showResult = phase == WishOracleStagePhase.Landed
    val density = LocalDensity.current.density
    val spring = SwiftUIAnimation.spring<Float>(response = 0.32f, dampingFraction = 0.6f)

    // Each step adds a half turn, so step 3 targets 540°. The spring continues from the previous
    // angle, so the coin keeps turning forward instead of resetting.
    val angleY by animateFloatAsState(
        targetValue =
            if (phase.isCasting && !reduceMotion) step * 180f else 0f,
        animationSpec = spring,
        label = "coinRot",
    )
    val lift by
        animateDpAsState(
            targetValue = if (showFlying) -size * 0.5f else 0.dp,
            animationSpec = SwiftUIAnimation.spring(response = 0.32f, dampingFraction = 0.6f),
            label = "coinLift",
        )
    val scale by
        animateFloatAsState(
            targetValue = if (showFlying) 1.08f else 1f,
            animationSpec = spring,
            label = "coinScale",
        )

    Box(
        modifier = Modifier.size(size * 1.2f).offset(y = size * 0.1f),
        contentAlignment = Alignment.Center,
    ) {
        WishOracleCoinView(
            f = coinSize,
            glyph = if (showResult) result else null,
            modifier =
                Modifier.offset(y = lift).graphicsLayer {
                    this.rotationY = angleY
                    // cameraDistance is measured in pixels, so scaling by density keeps the
                    // perspective the same across screen densities.
                    cameraDistance = 12f * density
                    this.scaleX = scale
                    this.scaleY = scale
                },
        )
    }
}

// ── Three coins row (per-coin staggered fly) ─────────────────────────

@Composable
fun WishOracleThreeCoinsView(
    size: Dp,
    phase: WishOracleStagePhase,
    lines: List<WishOracleReading.YaoLine>,
    reduceMotion: Boolean,
) {
    val coinSize = size * 0.42f
    val step = phase.step
    val casting = phase.isCasting && !reduceMotion
    val density = LocalDensity.current.density
    val spring = interpolatingSpring<Float>(stiffness = 180f, damping = 11f)

    Box(
        modifier = Modifier.size(size * 1.4f, size * 1.2f).offset(y = size * 0.28f),
        contentAlignment = Alignment.Center,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(coinSize * 0.18f),
            verticalAlignment = Alignment.Top,
        ) {
            repeat(3) { i ->
                val mul1 = 0.42f + (i % 2).toFloat() * 0.1f
                // Each step adds a full turn plus a 40° offset per coin, so coin 2 at step 1
                // targets 440°.
                val targetRot = if (casting) step * 360f + i * 40f else 0f
                // Lift is kept as a plain float for animateFloatDelayed and turned back into dp at
                // the offset.
                val targetLift = if (casting) -size.value * mul1 else 0f

                // The delay grows by 40 per index, staggering the launch from left to right.
                val rot by animateFloatDelayed(targetRot, 40 * i, spring)
                val lift by animateFloatDelayed(targetLift, 40 * i, spring)
                val back = isBack(phase, lines, i)

                WishOracleCoinView(
                    f = coinSize,
                    face = back,
                    modifier =
                        Modifier.offset(y = lift.dp).graphicsLayer {
                            this.rotationY = rot
                            cameraDistance = 12f * density
                        },
                )
            }
        }
    }
}
