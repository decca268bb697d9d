/*
 * Builds a vertical gradient of one tint whose alpha fades from 0.245 at the top to fully
 * transparent at the bottom.
 */
package com.belnorel.app.design

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

fun appAmbientBackdropBrush(
    tint: Color = AppTheme.environmentSoilAmbient,
): Brush = Brush.verticalGradient(
    0f to tint.copy(alpha = 0.245f),
    0.32f to tint.copy(alpha = 0.225f),
    0.54f to tint.copy(alpha = 0.165f),
    0.72f to tint.copy(alpha = 0.088f),
    0.88f to tint.copy(alpha = 0.032f),
    1f to Color.Transparent,
)
