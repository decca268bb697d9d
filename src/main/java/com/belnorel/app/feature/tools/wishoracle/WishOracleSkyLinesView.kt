/*
 * Draws a layered stone slab and a column of yao lines in Compose. The slab stacks a shadow, a
 * gradient body, a lit band and a highlight in one centred Box, picking each colour from the dark
 * flag. The sky view places each line at a height taken from its position. It fades the line in
 * and slides it 10dp up once lit passes that position, so raising lit reveals lines bottom first.
 */
package com.belnorel.app.feature.tools.wishoracle

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.AppTopBarMetrics
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.SwiftUIAnimation
import com.belnorel.app.design.black
import com.belnorel.app.design.hex
import com.belnorel.app.design.white
import kotlin.comparisons.maxOf

/**
 * Layers are drawn in declaration order, so each later box paints over the earlier ones; every
 * size scales from width and height.
 */
@Composable
internal fun WishOracleSlab(
    width: Dp,
    height: Dp,
    dark: Boolean,
) {
    // Corner radius is 0.34 of height, so a 50dp-tall slab gets 17dp corners.
    val shape = ContinuousRoundedRectShape(height * 0.34f)

    // Centre alignment puts every layer on the middle, and offsets move it from there; the
    // shadow's 0.45-height offset pushes most of it below the body.
    Box(Modifier.size(width, height), contentAlignment = Alignment.Center) {
        // Long real shadow under the stone.
        Box(
            Modifier.size(width * 1.08f, height * 1.1f)
                .offset(y = height * 0.45f)
                .softEllipse(if (dark) black(0.30f) else black(0.18f), 9.dp),
        )
        // Body — cold grey in dark mode, warm sandstone in light.
        Box(
            Modifier
                .size(width, height)
                .background(
                    Brush.verticalGradient(
                        listOf(
                            hex(if (dark) "6B6A72" else "9A948A"),
                            hex(if (dark) "3F3E48" else "6E695F"),
                        ),
                    ),
                    shape,
                ),
        )
        // Upper lit band.
        Box(
            Modifier
                .offset(y = -height * 0.2f)
                .size(width * 0.97f, height * 0.5f)
                .background(
                    hex(if (dark) "7E7D86" else "B3ADA2", 0.9f),
                    ContinuousRoundedRectShape(height * 0.30f),
                ),
        )
        // Soft highlight.
        Box(
            Modifier
                .offset(x = -width * 0.08f, y = -height * 0.3f)
                .size(width * 0.6f, height * 0.2f)
                .softEllipse(white(if (dark) 0.05f else 0.14f), 2.dp),
        )
    }
}

// MARK: - Iching sky view

/**
 * Draws the yao lines stacked upward from a fixed bottom position. Lines whose
 * position is below [lit] fade in and slide up into place.
 */
@Composable
fun WishOracleSkyLinesView(
    lines: List<WishOracleReading.YaoLine>,
    lit: Int,
    width: Dp,
    height: Dp,
    dark: Boolean,
    topInset: Dp = 0.dp,
    modifier: Modifier = Modifier,
) {
    val lineWidth = width * 0.22f
    // The 3dp floor keeps the stroke visible on short views: with a 100dp height, 1.6dp becomes
    // 3dp.
    val thickness = maxOf(height * 0.016f, 3.dp)
    val lineSpacing = maxOf(height * 0.042f, 13.dp)
    // Vertical centre of the bottom line; higher positions stack above it.
    val originBottom = topInset + AppTopBarMetrics.height + 14.dp + lineSpacing * 5f
    val rowX = width * 0.11f // left edge the rows hang from

    Box(modifier.size(width, height)) {
        // Each line gets its own animated value, and Compose ties that state to the line's call
        // order in this loop.
        lines.forEach { line ->
            val animatedLit by animateFloatAsState(if (line.position < lit) 1f else 0f, SwiftUIAnimation.spring(0.5f, 0.8f), label = "yao-${line.position}")
            // A line's centre sits at x = rowX + lineWidth/2 and y = originBottom - lineSpacing *
            // position. With 16dp spacing, position 2 sits 32dp above the origin. With lit = 3,
            // positions 0 to 2 show, while unlit ones stay invisible and 10dp lower.
            Box(
                Modifier.fillMaxSize()
                    .centeredAt(
                        rowX + lineWidth / 2f,
                        originBottom - lineSpacing * line.position,
                    ).alpha(animatedLit)
                    .offset(y = 10.dp * (1f - animatedLit)),
            ) {
                WishOracleSkyYao(line, lineWidth, thickness, dark)
            }
        }
    }
}
