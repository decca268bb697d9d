package com.belnorel.app.feature.tools.wishoracle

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
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Draws two cups side by side, each showing its interior or not, and spins and lifts them while a
 * cast is running unless reduced motion is requested.
 */
@Composable
fun WishOracleCupsView(
    size: Dp,
    phase: WishOracleStagePhase,
    flip: Pair<Boolean, Boolean>?,
    reduceMotion: Boolean,
) {
    val cupSize = size * 0.6f
    val step = phase.step
    // With reduced motion the cups neither spin nor lift and keep their resting tilt.
    val casting = phase.isCasting && !reduceMotion
    val landed = phase == WishOracleStagePhase.Landed
    Box(
        modifier = Modifier
            .size(size * 1.3f, size * 1.2f)
            .offset(y = size * 0.3f),
        contentAlignment = Alignment.Center,
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(cupSize * 0.16f), verticalAlignment = Alignment.Top) {
            // Once landed, the cups show the cast result; otherwise they alternate with each step.
            WishOracleCup(size, 0, cupSize, if (landed) flip?.first ?: false else step % 2 == 0, step, casting)
            // With no flip result yet, a landed pair shows the second cup's interior and not the
            // first's.
            WishOracleCup(size, 1, cupSize, if (landed) flip?.second ?: true else step % 2 == 1, step, casting)
        }
    }
}

@Composable
private fun WishOracleCup(size: Dp, index: Int, cupSize: Dp, rounded: Boolean, step: Int, casting: Boolean) {
    val spring = interpolatingSpring<Float>(stiffness = 170f, damping = 12f)
    // The second cup starts its animation 60 ms after the first.
    val delayMs = index * 60
    // During a cast the angle grows by 180 per step, clockwise for cup 0 and counter-clockwise for
    // cup 1, so step 3 targets 540 and -540; at rest they tilt -6 and 5.
    val rotationTarget = if (casting) step * if (index == 0) 180f else -180f else if (index == 0) -6f else 5f
    val rotation by animateFloatDelayed(rotationTarget, delayMs, spring)
    // For size 100 dp, cup 0 rises 50 dp and cup 1 rises 58 dp.
    val liftTarget = if (casting) -((index * 0.08f + 0.5f) * size.value) else 0f
    val lift by animateFloatDelayed(liftTarget, delayMs, spring)

    WishOracleCupShape(
        size = cupSize,
        showsInterior = rounded,
        modifier = Modifier
            .offset(y = lift.dp)
            .graphicsLayer { rotationZ = rotation },
    )
}
