/*
 * Converts the box's maximum width to pixels and publishes a dismiss action through
 * LocalAppPresentationDismiss, so code inside the inner content can close the presentation.
 */
package com.belnorel.app.shared

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.State
import androidx.compose.ui.platform.LocalDensity

@Composable
internal fun BoxWithConstraintsScope.AppFullScreenPresentationBoxContent(
    currentOnChange: State<(Boolean) -> Unit>,
    progress: () -> Float,
    active: Boolean,
    currentContent: State<@Composable () -> Unit>
) {
    val widthPx = with(LocalDensity.current) { maxWidth.toPx() }
    // The State is read only when dismiss runs, so it calls whatever change callback the State
    // holds at that moment, passing false.
    val dismiss: () -> Unit = { currentOnChange.value(false) }
    CompositionLocalProvider(
        LocalAppPresentationDismiss provides dismiss
    ) {
        AppFullScreenPresentationInnerContent(
            progress,
            widthPx,
            active,
            currentContent
        )
    }
}
