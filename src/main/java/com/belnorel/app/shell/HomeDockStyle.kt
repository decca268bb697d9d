/*
 * Fixed colors and gradient brushes for the home dock; every property is built once from hex
 * strings or constant colors, except iconActive, which is read from AppTheme.
 */
package com.belnorel.app.shell

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import com.belnorel.app.design.AppTheme
import com.belnorel.app.design.hex

/** Home dock colors and brushes. */
object HomeDockStyle {
    val iconActive = AppTheme.homeEditorialAccent
    val tabActive = hex("B23A2E")
    val tabInactive = hex("5C4A3A", 0.55f)
    val tabDot = hex("B23A2E")
    val onCinnabarInk = hex("3A2E24")
    val onCinnabarCaption = hex("5C4A3A", 0.60f)
    val iconInactive = hex("5C4A3A", 0.52f)
    val titleSecondary = hex("5C4A3A", 0.46f)
    val functionalIcon = Color.Black
    val warmVeil: Brush = Brush.verticalGradient(listOf(hex("FBF6EC"), hex("F3EBDC")))
    val frostWash: Brush = Brush.verticalGradient(listOf(Color.Transparent, hex("E8D9BE", 0.10f)))
    private val rimColors =
        listOf(
            Color.White.copy(alpha = 0.75f),
            Color.White.copy(alpha = 0.18f),
            Color.Transparent,
        )
    val borderColors =
        listOf(
            Color.White.copy(alpha = 0.95f),
            hex("8E8984", 0.12f),
        )

    /**
     * Builds a new brush per call, fading the white rim from 75% to 18% opacity to transparent
     * over 0..height px, so the caller's height sets how far the highlight reaches.
     */
    fun topRim(height: Float): Brush =
        Brush.verticalGradient(rimColors, startY = 0f, endY = height)
}
