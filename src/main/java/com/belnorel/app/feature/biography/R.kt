/*
 * Axis-aligned rectangle for overlap checks, which inset can shrink on every side.
 */
package com.belnorel.app.feature.biography

/** مستطيل لفحص التداخل. */
private class R(val x: Float, val y: Float, val w: Float, val h: Float) {
    val maxX get() = x + w
    val maxY get() = y + h
    fun inset(dx: Float, dy: Float) = R(x + dx, y + dy, w - 2f * dx, h - 2f * dy)
    /**
     * Edges that only touch do not count as an overlap.
     */
    fun intersects(o: R) =
        !(maxX <= o.x || o.maxX <= x || maxY <= o.y || o.maxY <= y)
}
