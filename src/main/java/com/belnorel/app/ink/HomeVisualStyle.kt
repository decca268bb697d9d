/*
 * Holds the home screen's shared look: the card corner radius, paper colors taken from AppTheme,
 * and a tool surface opacity. HomePaperCardSurface reads the radius and the raised, border and
 * shadow colors.
 */
package com.belnorel.app.ink

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.AppTheme

object HomeVisualStyle {
    val cardCornerRadius: Dp = 18.dp
    val paper: Color = AppTheme.editorialPaper
    val paperRaised: Color = AppTheme.editorialPaperRaised
    val paperBorder: Color = AppTheme.editorialPaperBorder
    val paperHairline: Color = AppTheme.editorialPaperHairline
    val paperShadow: Color = AppTheme.editorialPaperShadow
    const val toolSurfaceOpacity = 0.96
}
