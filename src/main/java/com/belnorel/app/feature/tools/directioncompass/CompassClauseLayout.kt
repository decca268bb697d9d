/*
 * Holds a size together with the text lines laid out at that size.
 */
package com.belnorel.app.feature.tools.directioncompass

data class CompassClauseLayout(
    val size: Float,
    val lines: List<String>,
)
