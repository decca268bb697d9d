package com.belnorel.app.ink

import android.graphics.Path
import android.graphics.RectF

/** Ready-made android Path shapes in drawing units. */
object InkPath {
    fun rect(x: Double, y: Double, w: Double, h: Double): Path =
        Path().apply { addRect(RectF(x.toFloat(), y.toFloat(), (x + w).toFloat(), (y + h).toFloat()), Path.Direction.CW) }

    fun roundedRect(x: Double, y: Double, w: Double, h: Double, r: Double): Path =
        roundedRect(x, y, w, h, r, r, r, r)

    /** Corner radii in the order top-leading, bottom-leading, bottom-trailing, top-trailing. */
    fun roundedRect(
        x: Double, y: Double, w: Double, h: Double,
        topLeading: Double, bottomLeading: Double, bottomTrailing: Double, topTrailing: Double,
    ): Path {
        val tl = topLeading.toFloat(); val bl = bottomLeading.toFloat()
        val br = bottomTrailing.toFloat(); val tr = topTrailing.toFloat()
        val radii = floatArrayOf(tl, tl, tr, tr, br, br, bl, bl)
        return Path().apply {
            addRoundRect(RectF(x.toFloat(), y.toFloat(), (x + w).toFloat(), (y + h).toFloat()), radii, Path.Direction.CW)
        }
    }

    fun ellipseIn(x: Double, y: Double, w: Double, h: Double): Path =
        Path().apply { addOval(RectF(x.toFloat(), y.toFloat(), (x + w).toFloat(), (y + h).toFloat()), Path.Direction.CW) }

    /** Straight segments through [pts], closed back to the first; an empty list gives an empty Path. */
    fun closedPolyline(pts: List<InkPoint>): Path = Path().apply {
        val first = pts.firstOrNull() ?: return@apply
        moveTo(first.x.toFloat(), first.y.toFloat())
        for (i in 1 until pts.size) lineTo(pts[i].x.toFloat(), pts[i].y.toFloat())
        close()
    }
}
