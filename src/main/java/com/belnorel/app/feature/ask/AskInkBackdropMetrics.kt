package com.belnorel.app.feature.ask

/**
 * Backdrop geometry, free of any Compose runtime.
 */
object AskInkBackdropMetrics {
    /** Total height of the backdrop: down to the foot, then the fade below it. */
    fun height(navBottom: Float, band: Float): Float = footY(navBottom, band) + fadeHeight

    /** Y of the backdrop's foot: 0.8 of [band] below the nav bottom. */
    fun footY(navBottom: Float, band: Float): Float = navBottom + band * 0.8f

    /** How far the backdrop runs below its foot. */
    const val fadeHeight = 40f
}
