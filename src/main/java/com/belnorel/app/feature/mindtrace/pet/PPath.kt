/*
 * Builds vector shapes on a wrapped Android Path, converting each Pt's double coordinates to
 * floats. The builder calls change the wrapped path in place and append segments in call order.
 * applying and trimmed write into a fresh Path and return a new PPath, leaving this one unchanged.
 */
package com.belnorel.app.feature.mindtrace.pet

import android.graphics.Matrix
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.RectF

/**
 * 包装 android.graphics.Path 的路径构建器。
 */
class PPath(val path: Path = Path()) {

    fun move(p: Pt) = path.moveTo(p.x.toFloat(), p.y.toFloat())
    fun line(p: Pt) = path.lineTo(p.x.toFloat(), p.y.toFloat())

    /** 注意参数顺序:终点在前,控制点在后。 */
    fun quad(to: Pt, control: Pt) =
        path.quadTo(control.x.toFloat(), control.y.toFloat(), to.x.toFloat(), to.y.toFloat())

    /** 三次贝塞尔曲线:c1、c2 为控制点。 */
    fun curve(to: Pt, c1: Pt, c2: Pt) =
        path.cubicTo(
            c1.x.toFloat(), c1.y.toFloat(),
            c2.x.toFloat(), c2.y.toFloat(),
            to.x.toFloat(), to.y.toFloat(),
        )

    fun close() = path.close()

    /** 角度为度数,扫过 endDeg - startDeg;不强制 moveTo,会从当前点连线到弧的起点。 */
    fun arc(center: Pt, radius: Double, startDeg: Double, endDeg: Double) {
        val oval = RectF(
            (center.x - radius).toFloat(), (center.y - radius).toFloat(),
            (center.x + radius).toFloat(), (center.y + radius).toFloat(),
        )
        // forceMoveTo is false, so a line joins the current point to the arc start. With start 0
        // and end 90 the sweep is +90, clockwise on screen.
        path.arcTo(oval, startDeg.toFloat(), (endDeg - startDeg).toFloat(), false)
    }

    val boundingRect: PRect
        get() {
            val r = RectF()
            path.computeBounds(r, true)
            // Converts edges to origin plus size: bounds 10, 20, 50, 80 become x 10, y 20, width
            // 40, height 60.
            return PRect(
                r.left.toDouble(),
                r.top.toDouble(),
                (r.right - r.left).toDouble(),
                (r.bottom - r.top).toDouble(),
            )
        }

    fun applying(m: Matrix): PPath {
        val out = Path()
        path.transform(m, out)
        return PPath(out)
    }

    /** 路径长度裁切:保留 [from, to] 两个比例之间的部分。 */
    fun trimmed(from: Double, to: Double): PPath {
        val pm = PathMeasure(path, false)
        val len = pm.length.toDouble()
        val out = Path()
        // The fractions scale the measured length, so length 200 with 0.25 and 0.75 keeps
        // distances 50 to 150. PathMeasure starts on the first contour, so only that contour is
        // measured and cut.
        pm.getSegment((from * len).toFloat(), (len * to).toFloat(), out, true)
        return PPath(out)
    }
}
