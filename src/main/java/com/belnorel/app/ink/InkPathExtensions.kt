@file:JvmName("InkContextKt")

package com.belnorel.app.ink

import android.graphics.Matrix
import android.graphics.Path
import android.graphics.RectF

/**
 * Appends a circular arc around ([cx], [cy]) with the sweep normalised to the requested direction;
 * a new contour is started only when the path is empty.
 */
fun Path.addSwiftArc(
    cx: Double,
    cy: Double,
    radius: Double,
    startDegrees: Double,
    endDegrees: Double,
    clockwise: Boolean,
) {
    // When not clockwise the sweep is forced to 0 or more, and when clockwise to 0 or less. So
    // 350° to 10° sweeps 20 or -340.
    var sweep = endDegrees - startDegrees
    if (!clockwise) {
        while (sweep < 0) sweep += 360.0
    } else {
        while (sweep > 0) sweep -= 360.0
    }
    // On a non-empty path the arc joins the current point with a line instead of starting a new
    // contour.
    arcTo(
        RectF(
            (cx - radius).toFloat(),
            (cy - radius).toFloat(),
            (cx + radius).toFloat(),
            (cy + radius).toFloat(),
        ),
        startDegrees.toFloat(),
        sweep.toFloat(),
        isEmpty,
    )
}

/** Copy of the path rotated by [rot] radians, then translated by ([tx], [ty]). */
fun Path.rotatedThenTranslated(rot: Double, tx: Double, ty: Double): Path {
    val m = Matrix().apply {
        setRotate(Math.toDegrees(rot).toFloat())
        postTranslate(tx.toFloat(), ty.toFloat())
    }
    return Path(this).also { it.transform(m) }
}
