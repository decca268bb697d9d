/*
 * Draws the toast text as a pill inside an animated visibility scope. The text comes from the
 * first slot of a shared array rather than from a state.
 */
package com.belnorel.app.feature.tools.seasonlifestyle

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.SafeInsets
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow

// Toast pill: a shadowed paper capsule above the bottom inset, showing shownToast[0].

internal class SeasonToastContent(
    private val shownToast: Array<String?>,
    private val insets: SafeInsets,
) {
    @Composable
    fun AnimatedVisibilityScope.Content() {
        // One shape serves both the shadow and the background, so both follow the same rounded
        // outline.
        val pillShape = CircleShape
        // A null slot still draws the pill, with empty text. Modifier order sets the layers: the
        // outer bottom padding comes first, then the shadow and fill, then the 14 by 8dp inner
        // padding inside the painted capsule.
        Text(shownToast[0] ?: "",
            Modifier.padding(bottom = 32.dp + insets.bottom)
                .iosShadow(hex("2B2A52").op(0.12f), 10.dp, 0.dp, 4.dp, pillShape)
                .background(BiographyStyle.paper, pillShape)
                .padding(horizontal = 14.dp, vertical = 8.dp),
            color = BiographyStyle.ink, style = TodayType.serif(13f))
    }
}
