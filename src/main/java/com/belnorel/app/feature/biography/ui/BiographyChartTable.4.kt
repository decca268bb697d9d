package com.belnorel.app.feature.biography.ui

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex

/**
 * Text colour for the selected today pill.
 */
private val cream = hex("FFF3E6")

private fun onDetailChooseClicked(
    shouldOpen: Boolean,
    haptic: HapticFeedback,
    toggle: (Int) -> Unit,
    year: Int,
) {
    // Logged on every click, even when the detail does not open.
    Analytics.click("detail_choose")
    // When shouldOpen is false there is no haptic and toggle is not called, so the year's state
    // stays as it was.
    if (shouldOpen) {
        haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
        toggle(year)
    }
}

// ─── Row name ────────────────────────────────────────────────────────────────

@Composable
private fun RowName(name: String, r: Int, isTodayYear: Boolean, selected: Boolean, height: Dp) {
    Box(
        modifier = Modifier
            .width(height)
            .height(rowHeight(r)),
        contentAlignment = Alignment.TopStart,
    ) {
        // Only the today row gets the pill. Its fill animates between solid vermilion when
        // selected and vermilion at 9% alpha otherwise.
        if (isTodayYear) {
            // Vermilion pill badge
            val bgColor by animateColorAsState(
                if (selected) BiographyStyle.vermilion else BiographyStyle.vermilion.copy(alpha = 0.09f),
                label = "rowNameBg",
            )
            Box(
                modifier = Modifier
                    .size(32.dp, 19.dp)
                    .background(
                        bgColor,
                        CircleShape,
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // Selected text is bold and cream on the solid fill. Unselected text is vermilion
                // on the faint fill.
                Text(
                    name,
                    style = TodayType.serifFixed(10f, bold = selected),
                    color = if (selected) cream else BiographyStyle.vermilion,
                )
            }
        } else {
            Text(
                name,
                style = TodayType.serif(9.5f),
                color = BiographyStyle.ink3.copy(alpha = 0.8f),
            )
        }
    }
}
