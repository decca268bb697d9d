/*
 * Describes one stroke: its points, base width, tip narrowing and shading parameters.
 */
package com.belnorel.app.ink

data class InkDockStroke(
    val pts: List<InkPoint>,
    val width: Double,
    val tip: Double = 0.34,
    val density: Double = 1.0,
    val seed: Double = 0.0,
    val lean: Double = 0.0,
)
