package com.belnorel.app.feature.tools.wishoracle

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.black
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.white

/** Tilts a coin layer by its flip angle. */
// The coin's current flip angle in degrees, read from its animated state.
private fun coinAngle(flipState: State<Float>): Float = flipState.value

private fun GraphicsLayerScope.applyCoinTransform(
    r: Float,
    flipState: State<Float>,
) {
    // The sideways tilt is 0.3 of the flip angle, so each coin wobbles slightly as it turns rather
    // than spinning flat.
    rotationX = coinAngle(flipState)
    rotationY = coinAngle(flipState) * 0.3f
    // Camera distance grows with r, so the perspective looks the same at any coin size.
    cameraDistance = r * 12f
}

/** Whether the given coin shows its back for the line of the current phase. */
internal fun isBack(
    phase: WishOracleStagePhase,
    lines: List<WishOracleReading.YaoLine>,
    coin: Int,
): Boolean {
    // Casting's step is mapped to the index of the most recently cast line, clamped at 0. Landed
    // shows index 5, the sixth line.
    val step = when (phase) {
        is WishOracleStagePhase.Casting -> maxOf(phase.step - 1, 0)
        WishOracleStagePhase.Landed -> 5
        WishOracleStagePhase.Idle -> null
    }
    // With no line to show (Idle, or a step past the list), only the middle coin shows its back.
    if (step == null || step !in lines.indices) return coin == 1
    val line = lines[step]
    // A changing yang line falls through to false: all three coins show their face.
    return when {
        !line.isYang && line.isChanging -> true // all three back
        line.isYang && !line.isChanging -> coin == 2 // one back, two face
        !line.isYang && !line.isChanging -> coin != 0 // two back, one face
        else -> false
    }
}

// MARK: - Cup ---------------------------------------------------------

/** Half-moon cup: open with its interior and lip when [showsInterior], otherwise the domed outside. */
@Composable
fun WishOracleCupShape(size: Dp, showsInterior: Boolean, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier.size(size, size * 0.5f),
        contentAlignment = Alignment.Center,
    ) {
        /* Grounding shadow. */
        Box(
            modifier = Modifier
                .size(size, size * 0.5f * 0.8f)
                .offset(y = size * 0.5f * 0.1f)
                .iosShadow(black(0.22f), 4.dp, 0.dp, 3.dp, RoundedCornerShape(50)),
        )

        if (showsInterior) {
            /* Interior of the cup. */
            Canvas(Modifier.size(size, size * 0.5f)) {
                drawHalfMoon(
                    flatOnTop = true,
                    brush = Brush.verticalGradient(
                        listOf(hex("B35A44"), hex("7A2C1C")),
                        startY = 0f,
                        endY = this.size.height,
                    ),
                )
            }
            /* Top lip. */
            Box(
                Modifier
                    .offset(y = -size * 0.5f * 0.36f)
                    .size(size * 0.92f, size * 0.5f * 0.22f)
                    .background(hex("D9846A", 0.95f), RoundedCornerShape(50)),
            )
        } else {
            Canvas(Modifier.size(size, size * 0.5f)) {
                drawHalfMoon(
                    flatOnTop = false,
                    brush = Brush.verticalGradient(
                        listOf(hex("A9452F"), hex("62200F")),
                        startY = 0f,
                        endY = this.size.height,
                    ),
                )
            }
            /* Highlight crescent */
            Box(
                Modifier
                    .offset(x = -size * 0.12f, y = -size * 0.5f * 0.22f)
                    .size(size * 0.5f, size * 0.5f * 0.25f)
                    .softEllipse(white(0.16f), sigma = 1.dp),
            )
        }
    }
}

/** Fills a half-moon: a bowl below a flat top edge when [flatOnTop], otherwise a closed dome. */
private fun DrawScope.drawHalfMoon(
    flatOnTop: Boolean,
    brush: Brush,
) {
    val w = size.width
    val h = size.height
    val path = Path().apply {
        if (flatOnTop) {
            moveTo(0f, h * 0.18f)
            lineTo(w, h * 0.18f)
            // Control point at 1.7h with ends at 0.18h puts the bowl's lowest point at 0.94h,
            // inside the canvas.
            quadraticTo(w / 2f, h + h * 0.7f, 0f, h * 0.18f)
        } else {
            moveTo(0f, h - h * 0.18f)
            // Control point at -0.7h with ends at 0.82h puts the dome's top at 0.06h, inside the
            // canvas.
            quadraticTo(w / 2f, -h * 0.7f, w, h - h * 0.18f)
            close()
        }
    }
    drawPath(path, brush)
}
