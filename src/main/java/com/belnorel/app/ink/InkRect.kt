/*
 * Axis-aligned rectangle with edge and centre accessors. insetBy moves each side inward, so the
 * width drops by 2·dx. path builds an Android Path.
 */
package com.belnorel.app.ink

import android.graphics.Path

/** Rectangle given by origin and size. */
data class InkRect(
    val x: Double,
    val y: Double,
    val width: Double,
    val height: Double,
) {
    val minX get() = x
    val minY get() = y
    val maxX get() = x + width
    val maxY get() = y + height
    val midX get() = x + width / 2
    val midY get() = y + height / 2

    fun insetBy(dx: Double, dy: Double) = InkRect(x + dx, y + dy, width - 2 * dx, height - 2 * dy)

    fun path(): Path = InkPath.rect(x, y, width, height)
}
