/*
 * Draws the transient hint as a single-line serif label on a translucent black pill, for use
 * inside an animated-visibility scope.
 */
package com.belnorel.app.feature.tools.moodjournal

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.feature.mindtrace.ui.MtText

@Composable
private fun AnimatedVisibilityScope.MoodHintBubble(hint: MutableState<String?>) {
    // Background comes before padding in the chain, so the fill covers the padded area and the
    // circle shape stretches into a pill around the text.
    Box(
        modifier = Modifier
            .background(Color.Black.copy(alpha = 0.62f), CircleShape)
            .padding(horizontal = 14.dp, vertical = 8.dp)
    ) {
        // A null hint is drawn as empty text instead of failing, so the bubble can still compose
        // after the hint is cleared.
        MtText(
            hint.value ?: "",
            TodayType.serif(13f),
            hex("FBF8F1"),
            maxLines = 1,
        )
    }
}
