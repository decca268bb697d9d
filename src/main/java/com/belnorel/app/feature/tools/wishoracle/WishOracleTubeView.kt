/*
 * Draws a brass tube with slips fanned behind it, driven by the casting phase. The phase's step
 * sets a target tilt and whether the top slip rises. Two animateFloatAsState values smooth those
 * targets, and graphicsLayer applies them. The slips are drawn first in the bottom-centred box, so
 * the tube body paints over their lower ends.
 */
package com.belnorel.app.feature.tools.wishoracle

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.SwiftUIAnimation
import com.belnorel.app.design.black
import com.belnorel.app.design.easeOut
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.white

/** The brass tube with its slips fanned inside. While casting the tube rocks
 *  side to side (unless [reduceMotion]), and from step 3 on the top slip rises
 *  out of the mouth and fades. */
@Composable
fun WishOracleTubeView(
    size: Dp,
    count: Int,
    phase: WishOracleStagePhase,
    reduceMotion: Boolean,
) {
    val tubeWidth = size * 0.56f
    val tubeHeight = size * 0.92f
    val step = phase.step
    // Tilt follows step parity: an even step gives -7 degrees and an odd step gives 7, so each new
    // step swings the tube across. Tilt stays at 0 when not casting or when reduceMotion is set.
    val tilt = if (phase.isCasting && !reduceMotion) (if (step % 2 == 0) -7f else 7f) else 0f
    // While casting, this stays true for every step from 3 onward, so rise animates to 1 once and
    // holds there until casting ends.
    val rising = phase.isCasting && step >= 3
    val tubeTilt by animateFloatAsState(
        tilt,
        SwiftUIAnimation.spring(0.26f, 0.55f),
        label = "tubeTilt",
    )
    val rise by animateFloatAsState(
        if (rising) 1f else 0f,
        tween(durationMillis = 500, easing = easeOut),
        label = "tubeRise",
    )

    Box(
        modifier = Modifier
            .size(size * 1.2f, size * 1.6f)
            .offset(y = -size * 0.26f),
        contentAlignment = Alignment.BottomCenter,
    ) {
        // Slips fanned behind the tube; only the last one rises out.
        for (index in 0 until maxOf(count, 0)) {
            // A zero or negative count skips the loop, and only the last index counts as the top
            // slip.
            val isTop = index == count - 1
            Box(
                modifier = Modifier
                    .offset(
                        x = tubeWidth * 0.17f * (index - 1),
                        y = -tubeHeight * 0.62f + (if (isTop) -tubeHeight * 0.55f * rise else 0.dp),
                    )
                    .graphicsLayer {
                        // Each index adds 7 degrees, for example -7, 0 and 7 for three slips. The
                        // bottom-centre pivot fans them from one base point.
                        rotationZ = (index - 1) * 7f
                        transformOrigin = TransformOrigin(0.5f, 1f)
                        // Opacity drops as the slip climbs, so at rise 0.5 it is halfway up and
                        // half transparent.
                        alpha = if (isTop) 1f - rise else 1f
                    },
            ) {
                WishOracleSlip(size)
            }
        }

        Box(
            modifier = Modifier
                .size(tubeWidth, tubeHeight)
                .graphicsLayer {
                    // Pivoting at the bottom centre keeps the tube's base fixed while the top
                    // rocks.
                    rotationZ = tubeTilt
                    transformOrigin = TransformOrigin(0.5f, 1f)
                },
            contentAlignment = Alignment.TopCenter,
        ) {
            val shape = ContinuousRoundedRectShape(tubeWidth * 0.18f)
            // Tube body.
            Box(
                Modifier
                    .size(tubeWidth, tubeHeight)
                    .iosShadow(black(0.18f), 6.dp, 0.dp, 4.dp, shape)
                    .background(
                        Brush.horizontalGradient(listOf(hex("D0AC6F"), hex("A67F45"), hex("7E5B2E"))),
                        shape,
                    )
            )
            // Soft highlight along the left side.
            Box(
                Modifier
                    .offset(-tubeWidth * 0.25f, 0.06f * tubeHeight)
                    .size(0.16f * tubeWidth, 0.86f * tubeHeight)
                    .softEllipse(white(0.18f), 1.5.dp)
            )
            // Two darker bands around the body.
            for (fraction in listOf(0.28f, 0.72f)) {
                // The bands sit 28% and 72% down the body, and each is 2.5% of its height.
                Box(
                    Modifier
                        .offset(y = tubeHeight * fraction)
                        .size(tubeWidth, tubeHeight * 0.025f)
                        .background(hex("6A4A22", 0.55f))
                )
            }
            // The tube's open mouth.
            Box(
                Modifier
                    .offset(y = -tubeWidth * 0.12f)
                    .size(0.94f * tubeWidth, tubeWidth * 0.34f)
                    .background(hex("4E3E28"), CircleShape)
            )
        }
    }
}
