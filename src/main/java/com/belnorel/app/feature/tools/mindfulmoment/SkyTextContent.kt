/*
 * Packages text, a shadow and a color as a composable function object that renders the text
 * through MtText in a size 18 serif style.
 */
package com.belnorel.app.feature.tools.mindfulmoment

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow

import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.mindtrace.ui.MtText

internal class SkyTextContent(
    private val text: String,
    private val shadow: Shadow,
    private val color: Color
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        MtText(
            text = text,
            style = TodayType.serif(18f).copy(shadow = shadow),
            color = color,
            lineSpacing = 7f,
        )
    }
}
