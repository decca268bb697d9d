/*
 * Pairs a glyph string with a heading value as a Double.
 */
package com.belnorel.app.feature.tools.directioncompass

data class CompassHomeAnchor(val glyph: String, val heading: Double)
