/*
 * Draws a fixed set of home-screen symbols on a Compose Canvas from hand-placed coordinates on a
 * 24-by-24 grid. HomeSymbolIcon sizes and layers the canvas, then works out the pixel size of one
 * grid step and the stroke width. drawSymbol chooses the shapes for each symbol. The helpers
 * polyPath, rrect, sealPath, cornerPath and photo turn grid coordinates into pixels by multiplying
 * by that step. Filled variants cut holes with BlendMode.Clear, and this depends on the offscreen
 * layer set up in HomeSymbolIcon.
 */
package com.belnorel.app.feature.tools.homearrangement

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.Dp
import kotlin.math.cos
import kotlin.math.sin

/**
 * 홈 화면 기호를 Canvas 패스로 그린다.
 * 획 굵기는 크기에 가중치 계수를 곱한 값이다.
 */
@Composable
fun HomeSymbolIcon(
    symbol: HomeSymbol,
    iconSize: Dp,
    color: Color,
    modifier: Modifier = Modifier,
    weight: HomeSymbolWeight = HomeSymbolWeight.Regular,
) {
    // Offscreen compositing keeps BlendMode.Clear inside this layer, so the cleared checkmark and
    // door show as transparent holes in the icon and do not erase what lies behind it. The empty
    // clearAndSetSemantics block leaves the icon with no semantics of its own.
    Canvas(
        modifier =
            modifier
                .size(iconSize)
                .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
                .clearAndSetSemantics { },
    ) {
        // The grid spans the shorter side, so a 48 by 30 pixel canvas gives a unit of 1.25.
        // Drawing starts at the top-left corner, and the extra length of the longer side stays
        // empty.
        val unit = size.minDimension / 24f
        // The stroke width grows with the shorter side times weight.factor, not with the unit. For
        // example, a side of 48 and a factor of 0.1 would give a 4.8 pixel line.
        drawSymbol(symbol, unit, size.minDimension * weight.factor, color)
    }
}

private fun DrawScope.drawSymbol(
    symbol: HomeSymbol,
    u: Float,
    strokeWidth: Float,
    color: Color,
) {
    // This round-capped, round-joined stroke is shared by every outlined shape except
    // SquareDashed, which builds its own stroke.
    val stroke =
        Stroke(
            width = strokeWidth,
            cap = StrokeCap.Round,
            join = StrokeJoin.Round,
        )
    when (symbol) {
        HomeSymbol.ChevronDown -> {
            drawPath(polyPath(u, 4.5f, 8.5f, 12f, 16f, 19.5f, 8.5f), color, style = stroke)
        }
        // Two chevrons point away from each other, with tips at y 4.5 and 19.5 and a gap between y
        // 9.5 and 14.5.
        HomeSymbol.ChevronUpChevronDown -> {
            drawPath(polyPath(u, 7f, 9.5f, 12f, 4.5f, 17f, 9.5f), color, style = stroke)
            drawPath(polyPath(u, 7f, 14.5f, 12f, 19.5f, 17f, 14.5f), color, style = stroke)
        }
        HomeSymbol.ArrowUp -> {
            drawPath(polyPath(u, 12f, 20.5f, 12f, 4f), color, style = stroke)
            drawPath(polyPath(u, 5.5f, 10.5f, 12f, 4f, 18.5f, 10.5f), color, style = stroke)
        }
        HomeSymbol.Checkmark -> {
            drawPath(polyPath(u, 4.5f, 12.5f, 9.5f, 17.5f, 19.5f, 6.5f), color, style = stroke)
        }
        HomeSymbol.Camera -> {
            drawPath(Path().apply { addRoundRect(rrect(u, 2.5f, 7.5f, 21.5f, 20f, 3f)) }, color, style = stroke)
            drawPath(polyPath(u, 8f, 7.5f, 9.5f, 4.5f, 14.5f, 4.5f, 16f, 7.5f), color, style = stroke)
            // The lens centre at y 13.8 sits about halfway down the body rectangle, which runs
            // from y 7.5 to 20.
            drawCircle(color, radius = u * 3.8f, center = Offset(u * 12f, u * 13.8f), style = stroke)
        }
        HomeSymbol.Seal -> {
            drawPath(sealPath(u), color, style = stroke)
        }
        HomeSymbol.CheckmarkSeal -> {
            drawPath(sealPath(u), color, style = stroke)
            drawPath(polyPath(u, 8f, 12.3f, 11f, 15.3f, 16.2f, 9.2f), color, style = stroke)
        }
        HomeSymbol.CheckmarkSealFill -> {
            drawPath(sealPath(u), color, style = Fill)
            // The clear must come after the fill because it erases already drawn pixels. Clear
            // ignores the source colour, so Black has no visible effect.
            drawPath(polyPath(u, 8f, 12.3f, 11f, 15.3f, 16.2f, 9.2f), Color.Black, style = stroke, blendMode = BlendMode.Clear)
        }
        HomeSymbol.House -> {
            drawPath(polyPath(u, 3f, 12f, 12f, 4f, 21f, 12f), color, style = stroke)
            drawPath(polyPath(u, 5.5f, 10.5f, 5.5f, 20f, 18.5f, 20f, 18.5f, 10.5f), color, style = stroke)
            drawPath(polyPath(u, 10f, 20f, 10f, 14.5f, 14f, 14.5f, 14f, 20f), color, style = stroke)
        }
        HomeSymbol.HouseFill -> {
            // One closed outline joins the roof with its eaves and the walls, so a single fill
            // covers the whole house.
            drawPath(
                polyPath(u, 2.5f, 12.2f, 12f, 3.6f, 21.5f, 12.2f, 18.8f, 12.2f, 18.8f, 20.4f, 5.2f, 20.4f, 5.2f, 12.2f, closed = true),
                color,
                style = Fill,
            )
            // The door is cleared out of the fill. It shares its bottom edge at y 20.4 with the
            // walls, which opens the gap at the base.
            drawPath(
                polyPath(u, 10f, 20.4f, 10f, 14.5f, 14f, 14.5f, 14f, 20.4f, closed = true),
                Color.Black,
                style = Fill,
                blendMode = BlendMode.Clear,
            )
        }
        HomeSymbol.InfoCircle -> {
            drawCircle(color, radius = u * 9.5f, center = Offset(u * 12f, u * 12f), style = stroke)
            // The dot radius follows the stroke width, not the unit, so the dot keeps its size
            // relative to the bar below it at every weight.
            drawCircle(color, radius = strokeWidth * 0.62f, center = Offset(u * 12f, u * 7.9f))
            drawPath(polyPath(u, 12f, 11f, 12f, 17f), color, style = stroke)
        }
        HomeSymbol.PhotoBadgePlus -> {
            drawPath(Path().apply { addRoundRect(rrect(u, 2.5f, 5.5f, 17.5f, 20f, 2.5f)) }, color, style = stroke)
            drawPath(polyPath(u, 3f, 17.5f, 8f, 12.5f, 11.5f, 16f, 13.5f, 14f, 17f, 17.5f), color, style = stroke)
            drawPath(polyPath(u, 19.5f, 2.5f, 19.5f, 9.5f), color, style = stroke)
            // The horizontal arm of the badge reaches x 23, one unit from the grid edge, and the
            // round caps add half a stroke beyond that.
            drawPath(polyPath(u, 16f, 6f, 23f, 6f), color, style = stroke)
        }
        HomeSymbol.Trash -> {
            drawPath(polyPath(u, 4f, 6.5f, 20f, 6.5f), color, style = stroke)
            drawPath(polyPath(u, 9f, 6.5f, 9f, 4.2f, 15f, 4.2f, 15f, 6.5f), color, style = stroke)
            drawPath(polyPath(u, 6f, 6.5f, 7f, 20f, 17f, 20f, 18f, 6.5f), color, style = stroke)
            drawPath(polyPath(u, 10f, 10f, 10f, 16.5f), color, style = stroke)
            drawPath(polyPath(u, 14f, 10f, 14f, 16.5f), color, style = stroke)
        }
        HomeSymbol.Viewfinder -> corners(u, color, stroke)
        HomeSymbol.DocViewfinder -> {
            corners(u, color, stroke)
            drawPath(polyPath(u, 8f, 9.5f, 16f, 9.5f), color, style = stroke)
            drawPath(polyPath(u, 8f, 12.5f, 16f, 12.5f), color, style = stroke)
            drawPath(polyPath(u, 8f, 15.5f, 13f, 15.5f), color, style = stroke)
        }
        HomeSymbol.LocationNorthFill -> {
            // The four points form an arrowhead whose rear notch sits at y 16.6.
            drawPath(polyPath(u, 12f, 2.5f, 19.2f, 21f, 12f, 16.6f, 4.8f, 21f, closed = true), color, style = Fill)
        }
        HomeSymbol.Pencil -> {
            drawPath(polyPath(u, 16.5f, 3.5f, 20.5f, 7.5f, 8f, 20f, 3.5f, 20.5f, 4f, 16f, closed = true), color, style = stroke)
            drawPath(polyPath(u, 14f, 6f, 18f, 10f), color, style = stroke)
        }
        HomeSymbol.Photo -> photo(u, color, stroke)
        HomeSymbol.PhotoOnRectangleAngled -> {
            drawPath(polyPath(u, 6f, 3.5f, 20.5f, 3.5f, 22f, 15f), color, style = stroke)
            // The photo is scaled by 0.85 and moved down 3 units, so its frame spans x 2.55 to
            // 17.85 and y 7.25 to 19.15, inside the bent back edge drawn above.
            photo(u, color, stroke, dx = 0f, dy = 3f, scale = 0.85f)
        }
        HomeSymbol.PersonCropCircleBadgePlus -> {
            // This symbol uses fractions of the full 24-unit side instead of grid numbers. Here cx
            // is 10.56 units, cy is 12 units, and the outer circle radius is 8.64.
            val cx = u * 24f * 0.44f
            val cy = u * 24f * 0.5f
            drawCircle(color, radius = u * 24f * 0.36f, center = Offset(cx, cy), style = stroke)
            drawCircle(color, radius = u * 24f * 0.1f, center = Offset(cx, u * 24f * 0.4f), style = stroke)
            drawPath(
                Path().apply {
                    moveTo(u * 24f * 0.24f, u * 24f * 0.7f)
                    // The control point at the circle centre pulls the curve between (5.76, 16.8)
                    // and (15.36, 16.8) upward into a shoulder line.
                    quadraticTo(cx, cy, u * 24f * 0.64f, u * 24f * 0.7f)
                },
                color,
                style = stroke,
            )
            // 우상단 +
            drawLine(color, Offset(u * 24f * 0.82f, u * 24f * 0.1f), Offset(u * 24f * 0.82f, u * 24f * 0.34f), strokeWidth, StrokeCap.Round)
            // The two arms cross at (19.68, 5.28), and each arm is 5.76 units long.
            drawLine(color, Offset(u * 24f * 0.7f, u * 24f * 0.22f), Offset(u * 24f * 0.94f, u * 24f * 0.22f), strokeWidth, StrokeCap.Round)
        }
        HomeSymbol.SquareDashed -> {
            // Butt caps keep each dash exactly 3 units long with a 2.6 unit gap. Round caps would
            // stretch dashes into the gaps.
            drawPath(
                Path().apply { addRoundRect(rrect(u, 3.5f, 3.5f, 20.5f, 20.5f, 3f)) },
                color,
                style =
                    Stroke(
                        width = strokeWidth,
                        cap = StrokeCap.Butt,
                        pathEffect = PathEffect.dashPathEffect(floatArrayOf(3f * u, 2.6f * u)),
                    ),
            )
        }
    }
}

/**
 * Points are flat x,y pairs with at least one pair and an even count. Otherwise reading points[0]
 * or points[i + 1] throws. Because closed comes after the vararg, callers must pass it by name.
 */
private fun polyPath(
    u: Float,
    vararg points: Float,
    closed: Boolean = false,
): Path =
    Path().apply {
        moveTo(points[0] * u, points[1] * u)
        var i = 2
        while (i < points.size) {
            lineTo(points[i] * u, points[i + 1] * u)
            i += 2
        }
        if (closed) close()
    }

private fun rrect(
    u: Float,
    left: Float,
    top: Float,
    right: Float,
    bottom: Float,
    r: Float,
): RoundRect =
    RoundRect(
        rect = Rect(left * u, top * u, right * u, bottom * u),
        cornerRadius = CornerRadius(r * u, r * u),
    )

/** 8굽이 물결 테두리를 가진 인장 윤곽(45°마다 진동). */
private fun sealPath(u: Float): Path =
    Path().apply {
        // The loop runs from 0 to 96 inclusive, so the last sample is at angle 2π and repeats the
        // starting point before close().
        val steps = 96
        for (i in 0..steps) {
            val a = 2.0 * Math.PI * i / steps
            // The radius swings between 8.16 and 10.2. For example, at angle 0 cos(8a) is 1 and
            // the radius is 10.2, while at 22.5° it is -1 and the radius is 8.16, which gives
            // eight points.
            val r = 10.2 * (0.9 + 0.1 * cos(8 * a))
            val x = (12.0 + r * cos(a)).toFloat() * u
            val y = (12.0 + r * sin(a)).toFloat() * u
            if (i == 0) moveTo(x, y) else lineTo(x, y)
        }
        close()
    }

private fun DrawScope.corners(
    u: Float,
    color: Color,
    stroke: Stroke,
) {
    // Each bracket goes from the end of one arm to the corner and on to the end of the other arm,
    // with arms 5.5 units long.
    drawPath(cornerPath(u, 3f, 8.5f, 3f, 3f, 8.5f, 3f), color, style = stroke)
    drawPath(cornerPath(u, 15.5f, 3f, 21f, 3f, 21f, 8.5f), color, style = stroke)
    drawPath(cornerPath(u, 21f, 15.5f, 21f, 21f, 15.5f, 21f), color, style = stroke)
    drawPath(cornerPath(u, 8.5f, 21f, 3f, 21f, 3f, 15.5f), color, style = stroke)
}

/**
 * This builds the same open polyline as polyPath without its close option, and it has the same
 * even-count precondition.
 */
private fun cornerPath(
    u: Float,
    vararg points: Float,
): Path =
    Path().apply {
        moveTo(points[0] * u, points[1] * u)
        var i = 2
        while (i < points.size) {
            lineTo(points[i] * u, points[i + 1] * u)
            i += 2
        }
    }

private fun DrawScope.photo(
    u: Float,
    color: Color,
    stroke: Stroke,
    dx: Float = 0f,
    dy: Float = 0f,
    scale: Float = 1f,
) {
    // Coordinates are scaled about the grid origin and then moved by dx and dy. The offset is not
    // scaled, so dy = 3 always moves the photo exactly 3 units.
    fun x(v: Float) = (dx + v * scale) * u
    fun y(v: Float) = (dy + v * scale) * u
    // The corner radius is scaled as well, so a reduced photo keeps the same shape.
    drawPath(Path().apply { addRoundRect(RoundRect(Rect(x(3f), y(5f), x(21f), y(19f)), CornerRadius(2.5f * scale * u))) }, color, style = stroke)
    drawCircle(color, radius = 1.6f * scale * u, center = Offset(x(8.5f), y(10f)), style = stroke)
    drawPath(
        Path().apply {
            moveTo(x(3.5f), y(17f))
            lineTo(x(9f), y(12.5f))
            lineTo(x(13f), y(16f))
            lineTo(x(16f), y(13.5f))
            lineTo(x(20.5f), y(17.5f))
        },
        color,
        style = stroke,
    )
}
