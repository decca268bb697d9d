/*
 * Bundles the inputs for the biography's shared ink backdrop: size, horizon, optional sun position
 * and weather amounts, with fog, grass and seed defaulted.
 */
package com.belnorel.app.feature.biography.ink

import androidx.compose.ui.geometry.Offset
import com.belnorel.app.ink.InkPalette

/**
 * Biography shared backdrop spec.
 *
 * pal = InkPalette(termIndex, phase)。
 */
data class BiographyInkBackdropSpec(
    val phase: Double,
    val termIndex: Int,
    val width: Float,
    val height: Float,
    val horizonY: Float,
    val sun: Offset? = null,
    val fog: Double = 0.20,
    val frost: Double = 0.0,
    val grass: Double = 0.5,
    val season: Int = 0,
    val seed: Int = 3,
) {
    /**
     * Not stored: each read builds a fresh InkPalette, so a copy with a changed term or phase gets
     * a matching palette.
     */
    val pal: InkPalette get() = InkPalette(termIndex, phase)
}
