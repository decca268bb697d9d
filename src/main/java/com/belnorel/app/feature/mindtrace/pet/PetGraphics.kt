/*
 * Small helpers for building drawings. P turns any Number pair into a Pt, and path runs a builder
 * block on a new PPath. The shape factories take origin plus size and convert to the left, top,
 * right and bottom floats Android expects. The Color extensions change only alpha.
 */
package com.belnorel.app.feature.mindtrace.pet

import android.graphics.Path
import android.graphics.RectF
import androidx.compose.ui.graphics.Color

/** 点的便利构造。 */
fun P(x: Number, y: Number): Pt = Pt(x.toDouble(), y.toDouble())

val PT_ZERO = Pt(0.0, 0.0)

/**
 * The block runs with the new PPath as receiver, and that PPath is returned.
 */
fun path(block: PPath.() -> Unit): PPath = PPath().apply(block)

/** 内切于给定矩形的椭圆路径。 */
fun ellipseIn(x: Double, y: Double, w: Double, h: Double): PPath = PPath().also {
    // x 0, y 0, w 10, h 20 gives the oval inside RectF(0, 0, 10, 20), wound clockwise.
    it.path.addOval(RectF(x.toFloat(), y.toFloat(), (x + w).toFloat(), (y + h).toFloat()), Path.Direction.CW)
}

fun rectPath(x: Double, y: Double, w: Double, h: Double): PPath = PPath().also {
    it.path.addRect(RectF(x.toFloat(), y.toFloat(), (x + w).toFloat(), (y + h).toFloat()), Path.Direction.CW)
}

fun rectPath(r: PRect): PPath = rectPath(r.x, r.y, r.width, r.height)

/** 圆角矩形路径。 */
fun roundedRectPath(x: Double, y: Double, w: Double, h: Double, cornerRadius: Double): PPath = PPath().also {
    // The same radius is used on both axes, so corners are circular arcs.
    it.path.addRoundRect(
        RectF(x.toFloat(), y.toFloat(), (x + w).toFloat(), (y + h).toFloat()),
        cornerRadius.toFloat(), cornerRadius.toFloat(), Path.Direction.CW,
    )
}

/** 按比例缩放透明度,结果限制在 [0, 1]。 */
fun Color.opacity(a: Double): Color = copy(alpha = (alpha * a).toFloat().coerceIn(0f, 1f))

/**
 * RGB channels are kept; only alpha becomes zero.
 */
fun Color.clear(): Color = copy(alpha = 0f)
