/*
 * Wraps an android Path so callers append moves, lines, quadratic curves, arcs and closes one
 * segment at a time. Every call writes straight into the shared path, so segments appear in call
 * order, and the caller reads the finished shape from path.
 */
package com.belnorel.app.ink

import android.graphics.Path

/** 在 android Path 上逐段构造路径。 */
internal class InkPathBuilder(val path: Path = Path()) {
    fun move(to: InkPoint) = path.moveTo(to.x.toFloat(), to.y.toFloat())
    fun addLine(to: InkPoint) = path.lineTo(to.x.toFloat(), to.y.toFloat())
    /**
     * Takes the endpoint first and the control point second, the reverse of the argument order of
     * Path.quadTo.
     */
    fun addQuadCurve(to: InkPoint, control: InkPoint) =
        path.quadTo(control.x.toFloat(), control.y.toFloat(), to.x.toFloat(), to.y.toFloat())
    fun addArc(center: InkPoint, radius: Number, startAngle: Number, endAngle: Number, clockwise: Boolean) =
        path.addSwiftArc(
            center.x,
            center.y,
            radius.toDouble(),
            startAngle.toDouble(),
            endAngle.toDouble(),
            clockwise,
        )
    fun closeSubpath() = path.close()
}

/** Short name the painters build paths with. */
internal typealias Q = InkPathBuilder
