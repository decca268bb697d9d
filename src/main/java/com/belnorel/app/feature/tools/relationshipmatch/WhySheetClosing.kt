/*
 * Renders the closing string through PairText at size 13.5 in the ink2 color with line spacing 4.
 */
package com.belnorel.app.feature.tools.relationshipmatch

import androidx.compose.runtime.Composable
import com.belnorel.app.design.BiographyStyle

private class WhySheetClosing(
    private val closing: String,
) {
    @Composable
    operator fun invoke() {
        PairText(
            text = closing,
            fontSize = 13.5f,
            colorKey = BiographyStyle.ink2,
            lineSpacing = 4f,
        )
    }
}
