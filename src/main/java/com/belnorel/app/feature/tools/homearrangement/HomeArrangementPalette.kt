/*
 * Holds the fixed colours of the home arrangement page: five colours parsed from hex strings plus
 * one paper tone taken from AppTheme.
 */
package com.belnorel.app.feature.tools.homearrangement

import androidx.compose.ui.graphics.Color
import com.belnorel.app.design.AppTheme
import com.belnorel.app.design.hex

/**
 * 居家布置页专用的调色板
 */
object HomeArrangementPalette {
    val ambient: Color = hex("718879")
    val moss: Color = hex("526D5D")
    val deepMoss: Color = hex("344E40")
    val stone: Color = hex("7B7B70")
    val warmPaper: Color = AppTheme.editorialPaperRaised
    val ochre: Color = hex("A7834F")
}
