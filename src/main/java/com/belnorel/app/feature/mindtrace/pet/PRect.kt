package com.belnorel.app.feature.mindtrace.pet

/** An origin plus a size in the pet stage's coordinate space, as [PPath.boundingRect] returns it. */
data class PRect(val x: Double, val y: Double, val width: Double, val height: Double) {
    val minX: Double get() = x
    val minY: Double get() = y
    val maxX: Double get() = x + width
    val maxY: Double get() = y + height

    /** Shrinks each side by [dx] / [dy]; negative values grow the rectangle. */
    fun insetBy(dx: Double, dy: Double): PRect = PRect(x + dx, y + dy, width - 2 * dx, height - 2 * dy)
}
