/*
 * Draws a serif text label in one style built from size, weight and line spacing, aligned either
 * centered or at the start.
 */
package com.belnorel.app.feature.tools.dreamjournal

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.withLineSpacing

@Composable
private fun gentleTextLabel(
    size: Float,
    bold: Boolean,
    spacing: Float,
    centered: Boolean,
    text: String,
    color: Color,
) {
    val style = TodayType.serif(size, bold).withLineSpacing(spacing)
    // Alignment is the only layout choice: centered gives TextAlign.Center, and otherwise the text
    // starts at the leading edge.
    Text(
        text = text,
        style = style,
        color = color,
        textAlign = if (centered) TextAlign.Center else TextAlign.Start,
    )
}
