/*
 * Builds continuous (squircle-style) rounded-rectangle paths for Compose shapes, and the capsule
 * helper passes half its height to ContinuousRoundedRectShape. continuousRoundedRectPath visits
 * the four corners clockwise from top-left, all drawn into one shared Path. Each corner turns its
 * radius into edge distances through cornerParams, then maps local corner coordinates into path
 * space with two direction vectors. A corner is three cubic curves: an easing curve in, a Bézier
 * approximation of a circular arc, and a mirrored easing curve out. Only the first corner calls
 * moveTo; later corners join with lineTo, and close seals the left edge.
 */
package com.belnorel.app.design

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan

/** Forma contínua/squircle. Raio = altura/2 gera cápsula. */
fun ContinuousCapsuleShape(height: Dp): Shape =
    ContinuousRoundedRectShape(height / 2)

/**
 * Corner distances along an edge, in the order the path uses them: [a] and [b] place the
 * transition curve's handles, [c] and [d] its end at the arc start, [p] is the whole extent.
 */
private class CornerParams(
    val a: Float,
    val b: Float,
    val c: Float,
    val d: Float,
    val p: Float,
    val radius: Float,
)

/**
 * Distâncias de um canto contínuo (squircle) de raio [radius]; a suavização
 * é limitada pelo espaço disponível [budget].
 */
private fun cornerParams(
    radius: Float,
    smoothingIn: Float,
    budget: Float,
): CornerParams {
    // Clamps smoothing so (1 + smoothing) × radius fits the budget; with radius 20, budget 30 and
    // smoothing 0.6, budget / radius − 1 is 0.5, so smoothing becomes 0.5.
    val smoothing = min(smoothingIn, budget / radius - 1f)
    // The extent p is capped by the budget, so it never passes half the shorter side: 1.6 × 20 =
    // 32 is cut to 30.
    val p = min((1f + smoothingIn) * radius, budget)
    // At smoothing 0.6 the arc keeps 36° of the corner's 90°, and each easing curve gets (90 − 36)
    // / 2 = 27°.
    val angleAlpha = (90f * (1 - smoothing))
    val angleBeta = (90f - angleAlpha) / 2f
    val c = sin(Math.toRadians((angleAlpha / 2f).toDouble())).toFloat() * radius * sqrt(2f)
    val d = tan(Math.toRadians((angleBeta / 2f).toDouble())).toFloat() * radius
    val rotationAngle = 45f * smoothing
    val a = d * cos(Math.toRadians(rotationAngle.toDouble())).toFloat()
    val b = a * tan(Math.toRadians(rotationAngle.toDouble())).toFloat()
    // The part of p left after the arc and transition distances is split into thirds for the
    // Bézier handles.
    val spaceAroundArc = p - c - a - b
    val actRadius = spaceAroundArc / 3f
    val bezierHandleLength = actRadius * 2f
    // Arguments are positional: the stored a is the handle length, b the one-third spacing, while
    // c and d hold the computed a and b.
    return CornerParams(bezierHandleLength, actRadius, a, b, p, radius)
}

fun continuousRoundedRectPath(
    size: Size,
    topLeft: Float,
    topRight: Float,
    bottomRight: Float,
    bottomLeft: Float,
    smoothing: Float = 0.6f,
): Path {
    val width = size.width
    val height = size.height
    // Half the shorter side is both the radius cap and the smoothing budget for every corner.
    val halfMinor = min(width, height) / 2f
    val path = Path()
    // With the top-left direction vectors, local horizontal −p maps to (0, p) on the left edge and
    // vertical p maps to (p, 0) on the top edge.
    continuousRoundedRectPathCorner(
        halfMinor = halfMinor,
        path = path,
        smoothing = smoothing,
        diameter = topLeft,
        cornerOffset = Offset(0f, 0f),
        horizontalDirection = Offset(0f, -1f),
        verticalDirection = Offset(1f, 0f),
        isFirstCorner = true,
    )
    continuousRoundedRectPathCorner(
        halfMinor = halfMinor,
        path = path,
        smoothing = smoothing,
        diameter = topRight,
        cornerOffset = Offset(width, 0f),
        horizontalDirection = Offset(1f, 0f),
        verticalDirection = Offset(0f, 1f),
        isFirstCorner = false,
    )
    continuousRoundedRectPathCorner(
        halfMinor = halfMinor,
        path = path,
        smoothing = smoothing,
        diameter = bottomRight,
        cornerOffset = Offset(width, height),
        horizontalDirection = Offset(0f, 1f),
        verticalDirection = Offset(-1f, 0f),
        isFirstCorner = false,
    )
    continuousRoundedRectPathCorner(
        halfMinor = halfMinor,
        path = path,
        smoothing = smoothing,
        diameter = bottomLeft,
        cornerOffset = Offset(0f, height),
        horizontalDirection = Offset(-1f, 0f),
        verticalDirection = Offset(0f, -1f),
        isFirstCorner = false,
    )
    // Joins the bottom-left corner's end back to the top-left start along the left edge.
    path.close()
    return path
}

private fun continuousRoundedRectPathCorner(
    halfMinor: Float,
    path: Path,
    smoothing: Float,
    diameter: Float,
    cornerOffset: Offset,
    horizontalDirection: Offset,
    verticalDirection: Offset,
    isFirstCorner: Boolean,
) {
    // The corner value is used directly as the radius and capped at half the shorter side.
    val radius = min(diameter, halfMinor)
    // Radii at or below 0.01 give a sharp corner: the path just moves or draws a line to the
    // corner point.
    if (radius <= 0.01f) {
        if (isFirstCorner) {
            path.moveTo(cornerOffset.x, cornerOffset.y)
        } else {
            path.lineTo(cornerOffset.x, cornerOffset.y)
        }
        return
    }

    val params = cornerParams(radius = radius, smoothingIn = smoothing, budget = halfMinor)
    // Converte coordenadas locais do canto (horizontal/vertical) em coordenadas do path.
    fun point(horizontalValue: Float, verticalValue: Float): Offset =
        cornerOffset +
            horizontalDirection * horizontalValue +
            verticalDirection * verticalValue

    // Starts p back along the incoming edge; later corners connect here with a straight edge
    // segment.
    val start = point(horizontalValue = -params.p, verticalValue = 0f)
    if (isFirstCorner) {
        path.moveTo(start.x, start.y)
    } else {
        path.lineTo(start.x, start.y)
    }

    // Both control points lie on the incoming edge, so the curve leaves the straight edge
    // tangentially.
    val curveControl1 = point(
        horizontalValue = -(params.p - params.a),
        verticalValue = 0f,
    )
    val curveControl2 = point(
        horizontalValue = -(params.p - params.a - params.b),
        verticalValue = 0f,
    )
    // The first curve ends inward by the stored d, where the circular arc begins.
    val topDeflectionCorner = point(
        horizontalValue = -(params.p - params.a - params.b - params.c),
        verticalValue = params.d,
    )
    path.cubicTo(
        x1 = curveControl1.x,
        y1 = curveControl1.y,
        x2 = curveControl2.x,
        y2 = curveControl2.y,
        x3 = topDeflectionCorner.x,
        y3 = topDeflectionCorner.y,
    )

    // Arco circular central: centro em (-radius, radius) nas coordenadas locais.
    val cornerDistanceForHandle = radius
    // Vectors run from the arc center at local (−radius, radius) to the arc's start and end; the
    // end is the start mirrored across the corner diagonal.
    val centerToArcStart = Offset(
        x = -(params.p - params.a - params.b - params.c) + cornerDistanceForHandle,
        y = params.d - cornerDistanceForHandle,
    )
    val centerToArcEnd = Offset(
        x = -params.d + cornerDistanceForHandle,
        y = (params.p - params.a - params.b - params.c) - cornerDistanceForHandle,
    )
    val cornerAngle = atan2(
        y = centerToArcStart.y.toDouble(),
        x = centerToArcStart.x.toDouble(),
    )
    val cornerNextAngle = atan2(
        y = centerToArcEnd.y.toDouble(),
        x = centerToArcEnd.x.toDouble(),
    )
    // Lifts a negative difference into 0 to 2π so the sweep is measured in one direction.
    val circularArcAngle = (cornerNextAngle - cornerAngle).let { angle ->
        var normalized = angle
        while (normalized < 0.0) normalized += 2.0 * PI
        normalized
    }
    val deflectionRadius = radius
    // Comprimento das alças de uma Bézier cúbica que aproxima o arco.
    val rotation90BiasArc = (tan(circularArcAngle / 4.0) * (4.0 / 3.0) * deflectionRadius).toFloat()
    // Rotating each radius vector by 90° gives the arc's tangent at that endpoint.
    val centerToAroundHandle = Offset(
        x = -centerToArcStart.y,
        y = centerToArcStart.x,
    )
    val bezierCubicCornerTangent = Offset(
        x = -centerToArcEnd.y,
        y = centerToArcEnd.x,
    )
    // Normalizes the tangent and scales it to the handle length.
    val bezierHandleFinalCenterToHandleVector = Offset(
        x = centerToAroundHandle.x * rotation90BiasArc /
            sqrt((centerToAroundHandle.x * centerToAroundHandle.x + centerToAroundHandle.y * centerToAroundHandle.y).toDouble()).toFloat(),
        y = centerToAroundHandle.y * rotation90BiasArc /
            sqrt((centerToAroundHandle.x * centerToAroundHandle.x + centerToAroundHandle.y * centerToAroundHandle.y).toDouble()).toFloat(),
    )
    val bezierHandleFinalToDestVector = Offset(
        x = bezierCubicCornerTangent.x * rotation90BiasArc /
            sqrt((bezierCubicCornerTangent.x * bezierCubicCornerTangent.x + bezierCubicCornerTangent.y * bezierCubicCornerTangent.y).toDouble()).toFloat(),
        y = bezierCubicCornerTangent.y * rotation90BiasArc /
            sqrt((bezierCubicCornerTangent.x * bezierCubicCornerTangent.x + bezierCubicCornerTangent.y * bezierCubicCornerTangent.y).toDouble()).toFloat(),
    )
    // The first handle leaves the arc start along its tangent; the second handle is set back from
    // the arc end by the second scaled vector.
    val finalCurve1 = point(
        horizontalValue = bezierHandleFinalCenterToHandleVector.x - (params.p - params.a - params.b - params.c),
        verticalValue = params.d + bezierHandleFinalCenterToHandleVector.y,
    )
    val finalCurve2 = point(
        horizontalValue = -params.d - bezierHandleFinalToDestVector.x,
        verticalValue = (params.p - params.a - params.b - params.c) - bezierHandleFinalToDestVector.y,
    )
    val cornerSharpDestPoint = point(
        horizontalValue = -params.d,
        verticalValue = params.p - params.a - params.b - params.c,
    )
    path.cubicTo(
        x1 = finalCurve1.x,
        y1 = finalCurve1.y,
        x2 = finalCurve2.x,
        y2 = finalCurve2.y,
        x3 = cornerSharpDestPoint.x,
        y3 = cornerSharpDestPoint.y,
    )

    // Mirrors the first curve onto the outgoing edge, ending p along it, where the next straight
    // edge starts.
    val topRightOfCornerCurveCurveControl1 = point(
        horizontalValue = 0f,
        verticalValue = params.p - params.a - params.b,
    )
    val topRightOfCornerCurveCurveControl2 = point(
        horizontalValue = 0f,
        verticalValue = params.p - params.a,
    )
    val topRightOfCornerCurveEndCurve = point(
        horizontalValue = 0f,
        verticalValue = params.p,
    )
    path.cubicTo(
        x1 = topRightOfCornerCurveCurveControl1.x,
        y1 = topRightOfCornerCurveCurveControl1.y,
        x2 = topRightOfCornerCurveCurveControl2.x,
        y2 = topRightOfCornerCurveCurveControl2.y,
        x3 = topRightOfCornerCurveEndCurve.x,
        y3 = topRightOfCornerCurveEndCurve.y,
    )
}
