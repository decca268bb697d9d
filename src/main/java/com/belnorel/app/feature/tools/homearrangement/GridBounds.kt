/*
 * Holds min/max bounds; width and height are recomputed on each read.
 */
package com.belnorel.app.feature.tools.homearrangement

internal data class GridBounds(val minX: Double, val maxX: Double, val minY: Double, val maxY: Double) {
    val width: Double get() = maxX - minX
    val height: Double get() = maxY - minY
}
