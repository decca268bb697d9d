/*
 * Draws two icons with Canvas, all scaled from the canvas size. The seal is drawn either filled
 * with a check cut out or as an outline only. The swap icon is two opposing arrows.
 */
package com.belnorel.app.feature.tools.homecare

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

@Composable
fun HomeCareSealSymbol(
    checked: Boolean,
    color: Color,
    symbolSize: Dp,
    modifier: Modifier = Modifier,
) {
    // Offscreen compositing puts the seal in its own layer. This makes BlendMode.Clear erase only
    // seal pixels and leaves whatever lies under the composable visible through the check.
    Canvas(
        modifier = modifier
            .size(symbolSize)
            .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen },
    ) {
        // The stroke is 9.5% of the smaller side. At 40px this is 3.8px, so the check is drawn at
        // about 4.37px and the outline at about 3.42px.
        val stroke = this.size.minDimension * 0.095f
        val seal = sealPath(this.size.width, this.size.height)
        if (checked) {
            drawPath(seal, color = color)
            // Punch the check mark out of the filled seal
            drawPath(
                path = checkPath(this.size),
                color = Color.Black,
                style = Stroke(
                    width = stroke * 1.15f,
                    cap = StrokeCap.Round,
                    join = StrokeJoin.Round,
                ),
                blendMode = BlendMode.Clear,
            )
        } else {
            drawPath(
                path = seal,
                color = color,
                style = Stroke(
                    width = stroke * 0.90f,
                    join = StrokeJoin.Round,
                ),
            )
        }
    }
}

@Composable
fun HomeCareSwapSymbol(
    color: Color,
    symbolSize: Dp,
    modifier: Modifier = Modifier,
) {
    Canvas(modifier = modifier.size(symbolSize)) {
        val width = this.size.width
        val height = this.size.height
        // The stroke comes from the shorter side so line weight does not grow on a stretched
        // canvas.
        val stroke = minOf(width, height) * 0.085f
        val line = Stroke(
            width = stroke,
            cap = StrokeCap.Round,
            join = StrokeJoin.Round,
        )

        // The top arrow rises from mid-left, turns a rounded corner and runs right. Its chevron
        // below has its tip at (0.88, 0.20).
        val topArrow = Path().apply {
            moveTo(width * 0.12f, height * 0.50f)
            lineTo(width * 0.12f, height * 0.30f)
            quadraticTo(width * 0.12f, height * 0.20f, width * 0.22f, height * 0.20f)
            lineTo(width * 0.84f, height * 0.20f)
        }
        drawPath(topArrow, color, style = line)
        drawPath(
            Path().apply {
                moveTo(width * 0.72f, height * 0.08f)
                lineTo(width * 0.88f, height * 0.20f)
                lineTo(width * 0.72f, height * 0.32f)
            },
            color,
            style = line,
        )

        // The bottom arrow mirrors the top one: it falls on the right, turns, and runs left to a
        // chevron tipped at (0.12, 0.80).
        val bottomArrow = Path().apply {
            moveTo(width * 0.88f, height * 0.50f)
            lineTo(width * 0.88f, height * 0.70f)
            quadraticTo(width * 0.88f, height * 0.80f, width * 0.78f, height * 0.80f)
            lineTo(width * 0.16f, height * 0.80f)
        }
        drawPath(bottomArrow, color, style = line)
        drawPath(
            Path().apply {
                moveTo(width * 0.28f, height * 0.68f)
                lineTo(width * 0.12f, height * 0.80f)
                lineTo(width * 0.28f, height * 0.92f)
            },
            color,
            style = line,
        )
    }
}

// Closed outline whose radius ripples with eight lobes around the center
private fun sealPath(width: Float, height: Float): Path {
    val center = Offset(width / 2f, height / 2f)
    // The radius swings between 0.925 and 1.075 of base. With base at 0.44 of the shorter side,
    // the largest radius is about 0.473, which stays inside the half-size bound.
    val base = minOf(width, height) * 0.44f
    val lobes = 8
    val points = 96
    return Path().apply {
        // The range includes points, so 97 samples are taken and the last one lands back on the
        // first angle before close().
        for (index in 0..points) {
            val angle = index.toDouble() * 2.0 * PI / points.toDouble()
            val modulation = 1f + 0.075f * cos(lobes * angle).toFloat()
            val radius = (base * modulation).toDouble()
            val x = center.x + (cos(angle) * radius).toFloat()
            val y = center.y + (radius * sin(angle)).toFloat()
            if (index == 0) moveTo(x, y) else lineTo(x, y)
        }
        close()
    }
}

/**
 * This is an open three-point polyline, so it only shows when stroked.
 */
private fun checkPath(size: Size): Path = Path().apply {
    moveTo(size.width * 0.31f, size.height * 0.51f)
    lineTo(size.width * 0.45f, size.height * 0.65f)
    lineTo(size.width * 0.70f, size.height * 0.36f)
}
