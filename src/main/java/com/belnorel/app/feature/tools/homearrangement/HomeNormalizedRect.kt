package com.belnorel.app.feature.tools.homearrangement

/** A rectangle in fractions of an image's width and height (0…1): x, y, width, height. */
data class HomeNormalizedRect(val x: Double, val y: Double, val width: Double, val height: Double)
