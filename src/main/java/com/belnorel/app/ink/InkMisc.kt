/*
 * Draws the layered visuals for an intro and launch card. The backdrop zooms and shifts its
 * content by a progress value inside a clipped box. The scrims fade the shared paper color in at
 * the top and bottom edges. The card background stacks two translucent fills, a corner highlight
 * and a thin outline on one rounded shape.
 */
package com.belnorel.app.ink

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.hex
import kotlin.math.abs
import kotlin.math.min

/**
 * Clipped backdrop that scales the content up and shifts it sideways as
 * [progress] moves away from zero.
 */
@Composable
fun InkMiscIntroBackdrop(
    size: DpSize,
    progress: Float,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // Scale uses the absolute, capped progress: -0.5 gives 1.05, and 2 still gives 1.10.
    val clamped = min(1f, abs(progress))
    val scale = 1f + clamped * 0.10f
    // Offset keeps the sign and is not capped: progress 0.5 on a 400dp width shifts 10dp right,
    // and -0.5 shifts 10dp left.
    val offset = size.width * progress * 0.05f

    // The outer box's clip hides whatever the zoom and shift push past the given size.
    Box(
        modifier
            .size(size)
            .clipToBounds(),
    ) {
        Box(
            Modifier
                .size(size)
                .scale(scale)
                .offset(x = offset),
        ) {
            content()
        }
    }
}

/**
 * The top band runs 120dp plus extraHeight, fading from 62% paper to clear. The bottom band covers
 * the lower 56% of the height and thickens to 97% paper at the very bottom.
 */
@Composable
fun InkMiscIntroPaperScrims(
    size: DpSize,
    extraHeight: Dp,
    modifier: Modifier = Modifier,
) {
    val paper = InkMiscLaunch.paper
    Box(modifier.size(size)) {
        Box(
            Modifier
                .align(Alignment.TopStart)
                .size(width = size.width, height = 120.dp + extraHeight)
                .background(
                    Brush.verticalGradient(
                        colors = listOf(
                            paper.copy(alpha = 0.62f),
                            paper.copy(alpha = 0f),
                        ),
                    ),
                ),
        )
        // The bottom band is declared after the top band, so it draws over it wherever the two
        // overlap.
        Box(
            Modifier
                .align(Alignment.BottomStart)
                .size(width = size.width, height = size.height * 0.56f)
                .background(
                    brush = Brush.verticalGradient(
                        0f to paper.copy(alpha = 0f),
                        0.34f to paper.copy(alpha = 0.62f),
                        0.72f to paper.copy(alpha = 0.93f),
                        1f to paper.copy(alpha = 0.97f),
                    ),
                ),
        )
    }
}

@Composable
fun InkMiscLaunchCardBackground(
    modifier: Modifier = Modifier,
    cornerRadius: Dp = 26.dp,
) {
    val shape = ContinuousRoundedRectShape(cornerRadius)
    // Background layers draw in chain order: the grey fallback first, then the cream at 80%, then
    // the drawBehind layers above both but beneath any content.
    Box(
        modifier
            .background(ULTRA_THIN_MATERIAL_FALLBACK, shape)
            .background(hex("FBF6EC", 0.80f), shape)
            .drawBehind {
                // A single outline serves both the highlight fill and the stroke, so they follow
                // the same corners.
                val outline = shape.createOutline(size, layoutDirection, this)
                // Highlight centre sits at 20% of width and 5% of height: a 300×200px card puts it
                // at (60, 10), fading out over 260dp.
                drawOutline(
                    outline = outline,
                    brush = Brush.radialGradient(
                        colors = listOf(
                            hex("E8D9BC", 0.30f),
                            hex("E8D9BC", 0f),
                        ),
                        center = Offset(size.width * 0.20f, size.height * 0.05f),
                        radius = 260.dp.toPx(),
                    ),
                )
                drawOutline(
                    outline = outline,
                    color = hex("2B2723", 0.16f),
                    style = Stroke(width = 0.8.dp.toPx()),
                )
            },
    )
}

/**
 * Translucent fill used in place of a system blur material.
 */
private val ULTRA_THIN_MATERIAL_FALLBACK = Color(0.96f, 0.96f, 0.97f, 0.50f)
