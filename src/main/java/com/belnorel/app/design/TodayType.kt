package com.belnorel.app.design

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight

/**
 * Pares serif/sans para os elementos da tela Hoje.
 */
object TodayType {

    /**
     * Both serif variants ignore bold and return the regular sans. The Fixed variants yield the
     * same style as the plain ones.
     */
    fun serif(size: Float, bold: Boolean = false): TextStyle =
        serifStyle(size, bold)

    fun serifFixed(size: Float, bold: Boolean = false): TextStyle =
        serifStyle(size, bold)

    fun sans(size: Float, weight: FontWeight = FontWeight.Normal): TextStyle =
        sansStyle(size, weight)

    fun sansFixed(size: Float, weight: FontWeight = FontWeight.Normal): TextStyle =
        sansStyle(size, weight)
}
