/*
 * Draws a few named line icons on a Compose Canvas, scaling every coordinate and stroke width from
 * the canvas width. ReferenceSymbol picks the shape by name, builds outlines with sealPath and
 * checkPath, and hands the two-person figure to drawPersonPair. The stroke width is always the
 * width times the weight factor. The filled seal draws a solid shape and then erases a check
 * stroke from it, which depends on the offscreen layer chosen before the Canvas is created.
 */
package com.belnorel.app.feature.tools.todayreference

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp

/**
 * 按 SF Symbols 的名字用 Canvas 绘制今日参考用到的几个图形（印章 / 双人像 / 对勾），
 * 颜色由调用方传入，部件都以画布坐标系（左上角为原点）绘制；未知名字不绘制。
 */
@Composable
fun ReferenceSymbol(
    name: String,
    size: Dp,
    color: Color,
    modifier: Modifier = Modifier,
    weight: ReferenceSymbolWeight = ReferenceSymbolWeight.Regular,
) {
    // `.fill` 后缀的符号要用 BlendMode.Clear 在实心图形上挖空，需离屏合成才不会把背景一起清掉。
    val fillModifier = if (name.endsWith(".fill")) Modifier.graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen } else Modifier
    Canvas(modifier = modifier.size(size).then(fillModifier)) {
        // size() asks for a square canvas, so the width alone sets the scale for both axes.
        val s = this.size.width
        // For example, a 24 px canvas with a factor of 0.1 gives a 2.4 px stroke.
        val stroke = Stroke(
            width = s * weight.factor,
            cap = StrokeCap.Round,
            join = StrokeJoin.Round,
        )
        // A name with no matching branch reaches else and leaves the canvas empty.
        when (name) {
            "seal" -> {
                drawPath(sealPath(s), color = color, style = stroke)
            }
            "checkmark.seal" -> {
                // 印章描边 + 对勾
                drawPath(sealPath(s), color = color, style = Stroke(width = s * weight.factor * 0.9f, cap = StrokeCap.Round, join = StrokeJoin.Round))
                // The seal outline uses 0.9 of the base width, so the check is drawn slightly
                // heavier than its frame.
                drawPath(checkPath(s), color = color, style = Stroke(width = s * weight.factor, cap = StrokeCap.Round, join = StrokeJoin.Round))
            }
            "checkmark.seal.fill" -> {
                // 实心印章 + 用透明描边清除出对勾形状
                drawPath(sealPath(s), color = color)
                // With BlendMode.Clear the colour is ignored and the covered seal pixels are
                // erased. The stroke is 1.05 times the base width, so the cut is slightly wider
                // than a normal check.
                drawPath(checkPath(s), color = Color.Transparent, style = Stroke(width = s * weight.factor * 1.05f, cap = StrokeCap.Round, join = StrokeJoin.Round), blendMode = BlendMode.Clear)
            }
            "person.2" -> {
                // This passes an absolute stroke width, not the factor.
                drawPersonPair(s, color, s * weight.factor)
            }
            else -> Unit
        }
    }
}

/**
 * Traces a wavy ring centred on the canvas as a polyline of 97 points.
 */
private fun sealPath(s: Float): Path {
    val cx = s / 2f
    val cy = s / 2f
    // The radius ranges from 0.88 to 1.0 of outer, which is 0.3872s to 0.44s, so a 0.06s margin
    // stays inside each edge.
    val outer = s * 0.44f
    val points = 96
    val path = Path()
    // The inclusive range repeats angle 2π, so the last point lands on the first.
    for (i in 0..points) {
        val a = i.toDouble() / points * Math.PI * 2
        // 8 瓣波浪形印章边
        val petalRadius = outer * (0.88 + 0.12 * kotlin.math.cos(8 * a)).toFloat()
        val x = cx + (kotlin.math.cos(a) * petalRadius).toFloat()
        val y = cy + (kotlin.math.sin(a) * petalRadius).toFloat()
        if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
    }
    path.close()
    return path
}

/**
 * Returns an open two-segment path that is meant to be stroked.
 */
private fun checkPath(s: Float): Path = Path().apply {
    // 对勾：三点 (0.32,0.52) -> (0.45,0.65) -> (0.69,0.37)（相对 s）
    moveTo(s * 0.32f, s * 0.52f)
    lineTo(s * 0.45f, s * 0.65f)
    lineTo(s * 0.69f, s * 0.37f)
}

private fun DrawScope.drawPersonPair(s: Float, color: Color, w: Float) {
    val stroke = Stroke(width = w, cap = StrokeCap.Round, join = StrokeJoin.Round)
    // 左人像：小圆头 + 肩弧
    val leftHead = s * 0.14f
    val leftCx = s * 0.36f
    val leftCy = s * 0.32f
    drawCircle(color = color, radius = leftHead, center = Offset(leftCx, leftCy), style = stroke)
    val leftShoulder = Path().apply {
        // The bounding box is centred at (0.36s, 0.84s). Starting at 180° and sweeping 180°
        // clockwise traces the upper half, so both ends sit at y = 0.84s.
        arcTo(Rect(s * 0.10f, s * 0.58f, s * 0.62f, s * 1.10f), 180f, 180f, forceMoveTo = true)
    }
    drawPath(leftShoulder, color = color, style = stroke)
    // 右人像
    val rightHead = s * 0.12f
    val rightCx = s * 0.70f
    val rightCy = s * 0.36f
    drawCircle(color = color, radius = rightHead, center = Offset(rightCx, rightCy), style = stroke)
    val rightShoulder = Path().apply {
        // The box is centred at (0.81s, 0.79s) with radius 0.19s. Starting at 200° lifts the left
        // end to about (0.63s, 0.725s), and the sweep ends at the rightmost point, x = 1.00s.
        arcTo(Rect(s * 0.62f, s * 0.60f, s * 1.00f, s * 0.98f), 200f, 160f, forceMoveTo = true)
    }
    drawPath(rightShoulder, color = color, style = stroke)
}
