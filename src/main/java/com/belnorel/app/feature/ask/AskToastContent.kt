package com.belnorel.app.feature.ask

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType

// Floating toast pill shown inside AnimatedVisibility. It keeps the last
// non-null message so the pill does not blank while `toast` is cleared.
internal class AskToastContent(private val toast: MutableState<String?>) : @Composable (AnimatedVisibilityScope) -> Unit {
    // Keep the last non-null message in local state so a single MutableState<String> works.
    @Composable
    override fun invoke(scope: AnimatedVisibilityScope) {
        // remember keeps this across recompositions; if toast is null on first composition, the
        // pill starts with empty text.
        var message by remember { mutableStateOf(toast.value.orEmpty()) }
        // This is only assigned when toast is non-null. If toast goes from "Saved" to null, the
        // pill keeps showing "Saved" while it animates out.
        toast.value?.let { message = it }
        // Modifier order matters: the 28.dp bottom padding sits outside the pill background, and
        // the 16.dp/9.dp padding sits inside it.
        Text(
            text = message,
            modifier = androidx.compose.ui.Modifier
                .padding(bottom = 28.dp)
                .background(BiographyStyle.ink.copy(alpha = 0.88f), CircleShape)
                .padding(horizontal = 16.dp, vertical = 9.dp),
            color = Color.White,
            style = TodayType.serif(13f, italic = true),
        )
    }
}
