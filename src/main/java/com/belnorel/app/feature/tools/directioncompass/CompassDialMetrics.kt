/*
 * Derives every dial size from one radius as a fixed fraction, so all rings and fonts scale
 * together.
 */
package com.belnorel.app.feature.tools.directioncompass

class CompassDialMetrics(val radius: Float) {
    val diameter: Float get() = radius * 2f
    val rimInner: Float get() = radius * 0.925f
    /**
     * Ticks span 0.905 down to 0.835 of radius, just inside rimInner.
     */
    val tickOuter: Float get() = radius * 0.905f
    val tickMinorInner: Float get() = radius * 0.865f
    val tickMajorInner: Float get() = radius * 0.835f
    /**
     * For radius 200: mountains at 143, font 33.
     */
    val mountainRadius: Float get() = radius * 0.715f
    val mountainFont: Float get() = radius * 0.165f
    val mountainRingInner: Float get() = radius * 0.600f
    val trigramRadius: Float get() = radius * 0.525f
    val trigramFont: Float get() = radius * 0.095f
    val directionRadius: Float get() = radius * 0.440f
    val directionFont: Float get() = radius * 0.062f
    val poolRadius: Float get() = radius * 0.375f
}
