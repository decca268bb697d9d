package com.belnorel.app.feature.season.scene

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path

import com.belnorel.app.feature.today.scene.inkEllipsePath

/** 以 (cx, cy) 为圆心、radius 为半径的圆弧路径。 */
fun arcPath(cx: Float, cy: Float, radius: Float, startDeg: Float, sweepDeg: Float): Path =
    Path().apply { arcTo(Rect(cx - radius, cy - radius, cx + radius, cy + radius), startDeg, sweepDeg, true) }

/** 给定不透明度的白色。 */
fun white(a: Double): Color = Color.White.copy(alpha = a.toFloat())

/** 内切于给定矩形的水墨椭圆路径。 */
fun inkEllipseInRect(x: Float, y: Float, width: Float, height: Float): Path {
    // Converts the top-left box to centre and radii: x=10 with width=40 gives centre 30 and rx 20.
    // y and height work the same way.
    val rx = width / 2f
    val ry = height / 2f
    return inkEllipsePath(x + rx, y + ry, rx, ry)
}

/** 圆角矩形路径。 */
fun roundRectPath(x: Float, y: Float, width: Float, height: Float, radius: Float): Path =
    Path().apply { addRoundRect(RoundRect(Rect(x, y, width + x, height + y), CornerRadius(radius, radius))) }
