package com.belnorel.app.feature.tools.homearrangement

/** Rectangle (origine + taille) avec son centre. */
internal data class MapRect(val x: Float, val y: Float, val w: Float, val h: Float) {
    /**
     * Centre is origin plus half size: x 10, w 4 gives midX 12.
     */
    val midX get() = x + w / 2
    val midY get() = y + h / 2
}
