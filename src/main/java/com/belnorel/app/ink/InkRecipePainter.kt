package com.belnorel.app.ink

import android.graphics.Matrix

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.asAndroidPath
import androidx.compose.ui.graphics.asComposePath

import com.belnorel.app.feature.today.scene.InkCtx
import com.belnorel.app.feature.today.scene.inkLinearStops
import com.belnorel.app.feature.today.scene.inkRectPath
import com.belnorel.app.feature.today.scene.inkStops

import kotlin.math.max

/** Path verb appends that take plain Doubles. */
fun Path.mv(x: Double, y: Double) { moveTo(x.toFloat(), y.toFloat()) }
fun Path.ln(x: Double, y: Double) { lineTo(x.toFloat(), y.toFloat()) }
/**
 * Takes the end point before the control point, the reverse of quadraticTo's argument order.
 */
fun Path.qd(x: Double, y: Double, cx: Double, cy: Double) { quadraticTo(cx.toFloat(), cy.toFloat(), x.toFloat(), y.toFloat()) }
/**
 * End point first, then both control points, unlike cubicTo, which takes the end point last.
 */
fun Path.cv(x: Double, y: Double, c1x: Double, c1y: Double, c2x: Double, c2y: Double) { cubicTo(c1x.toFloat(), c1y.toFloat(), c2x.toFloat(), c2y.toFloat(), x.toFloat(), y.toFloat()) }

fun InkPoint.o() = Offset(x.toFloat(), y.toFloat())

/** Double-typed gradient stops and brush builders. */
fun recipeStop(loc: Double, c: Color) = loc.toFloat() to c
/**
 * Radius is floored at 0.001 because a radial gradient needs a positive radius, so zero or
 * negative r is clamped.
 */
fun recipeRadial(stops: List<Pair<Float, Color>>, center: InkPoint, r: Double): Brush =
    Brush.radialGradient(*inkStops(stops), center = center.o(), radius = max(r.toFloat(), 0.001f))
/**
 * The gradient runs along x at y = 0; a linear gradient is constant across its axis, so it covers
 * any height.
 */
fun recipeLinearX(stops: List<Pair<Float, Color>>, x0: Double, x1: Double): Brush =
    inkLinearStops(stops, Offset(x0.toFloat(), 0f), Offset(x1.toFloat(), 0f))
fun recipeLinear(stops: List<Pair<Float, Color>>, a: InkPoint, b: InkPoint): Brush =
    inkLinearStops(stops, a.o(), b.o())

/** Stroke helpers with Double widths. */
fun InkCtx.stk(path: Path, color: Color, w: Double, cap: StrokeCap = StrokeCap.Butt, join: StrokeJoin = StrokeJoin.Miter) =
    stroke(path, color, w.toFloat(), cap, join)
fun InkCtx.stk(path: Path, brush: Brush, w: Double, cap: StrokeCap = StrokeCap.Butt, join: StrokeJoin = StrokeJoin.Miter) =
    stroke(path, brush, w.toFloat(), cap, join)

/** Double-arg path builders. */
fun recipeRect(x: Double, y: Double, w: Double, h: Double) = inkRectPath(x.toFloat(), y.toFloat(), w.toFloat(), h.toFloat())
fun recipeRoundRect(x: Double, y: Double, w: Double, h: Double, r: Double): Path =
    Path().apply { addRoundRect(RoundRect(Rect(x.toFloat(), y.toFloat(), (x + w).toFloat(), (y + h).toFloat()), CornerRadius(r.toFloat()))) }
/**
 * Transforms a copy, leaving p unchanged. The order is scale, then rotation about the origin, then
 * translation; rot is in radians, so π/2 turns 90°.
 */
fun recipeTransform(p: Path, scale: Double, rot: Double, tx: Double, ty: Double): Path =
    android.graphics.Path(p.asAndroidPath()).also { path ->
        Matrix().apply { setScale(scale.toFloat(), scale.toFloat()); postRotate((rot * 180 / Math.PI).toFloat()); postTranslate(tx.toFloat(), ty.toFloat()) }
            .let { path.transform(it) }
    }.asComposePath()
