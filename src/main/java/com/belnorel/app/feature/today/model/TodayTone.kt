/*
 * Bundles eleven colors into one immutable value, with a single preset drawn mostly from the
 * shared theme.
 */
package com.belnorel.app.feature.today.model

import androidx.compose.ui.graphics.Color
import com.belnorel.app.design.AppTheme
import com.belnorel.app.design.hex

/**
 * As a data class, it lets variants be made with copy() by changing only some colors, and equality
 * compares all eleven fields.
 */
data class TodayTone(
    val ink: Color,
    val ink2: Color,
    val ink3: Color,
    val hair: Color,
    val accent: Color,
    val sheetTop: Color,
    val sheetDeep: Color,
    val button: Color,
    val buttonText: Color,
    val inscriptionInk: Color,
    val inscriptionInk2: Color,
) {
    companion object {
        /**
         * ink3 and inscriptionInk multiply the theme color's own alpha instead of replacing it, so
         * a theme color at alpha 0.5 gives 0.39 for ink3. The button is filled with the primary
         * text color.
         */
        val dawn = TodayTone(
            ink = AppTheme.textPrimary,
            ink2 = AppTheme.textSecondary,
            ink3 = AppTheme.textTertiary.copy(alpha = AppTheme.textTertiary.alpha * 0.78f),
            hair = AppTheme.editorialPaperHairline,
            accent = AppTheme.homeEditorialAccent,
            sheetTop = hex("C9C9D6"),
            sheetDeep = AppTheme.editorialPaper,
            button = AppTheme.textPrimary,
            buttonText = AppTheme.editorialPaperRaised,
            inscriptionInk = AppTheme.textPrimary.copy(alpha = AppTheme.textPrimary.alpha * 0.92f),
            inscriptionInk2 = AppTheme.textSecondary,
        )
    }
}
