package com.belnorel.app.design

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight

/**
 * Pares serif/sans para os elementos da tela Hoje.
 */
object TodayType {

    /**
     * Both serif variants ignore bold and return the regular sans. The Fixed variants yield the
     * same style as the plain ones. The other emphasis flags callers pass ([weight], [medium],
     * [semiBold], [emphasized], [solemn], [italic]) are ignored like [bold]; [sp] is another name
     * for [size].
     */
    fun serif(
        size: Float = 0f,
        bold: Boolean = false,
        weight: Boolean = false,
        medium: Boolean = false,
        semiBold: Boolean = false,
        emphasized: Boolean = false,
        solemn: Boolean = false,
        italic: Boolean = false,
        sp: Float? = null,
    ): TextStyle = serifStyle(sp ?: size, bold)

    fun serifFixed(
        size: Float = 0f,
        bold: Boolean = false,
        weight: Boolean = false,
        medium: Boolean = false,
        semiBold: Boolean = false,
        emphasized: Boolean = false,
        solemn: Boolean = false,
        italic: Boolean = false,
        sp: Float? = null,
    ): TextStyle = serifStyle(sp ?: size, bold)

    fun serif(size: Float, weight: FontWeight): TextStyle = serifStyle(size)

    fun serifFixed(size: Float, weight: FontWeight): TextStyle = serifStyle(size)

    fun sans(size: Float, weight: FontWeight = FontWeight.Normal): TextStyle =
        sansStyle(size, weight)

    fun sansFixed(size: Float, weight: FontWeight = FontWeight.Normal): TextStyle =
        sansStyle(size, weight)
}
