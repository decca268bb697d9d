/*
 * Gives the figure's drawn size from k: width 1.7k, height 1.4k.
 */
package com.belnorel.app.feature.biography.ink

import androidx.compose.ui.geometry.Size

object BiographyInkFigureView {
    fun size(k: Float): Size = Size(k * 1.7f, k * 1.4f)
}
