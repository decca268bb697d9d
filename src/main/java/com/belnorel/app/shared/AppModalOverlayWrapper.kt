/*
 * Shows a modal overlay at z-index 900 using the current configuration and accent, with the
 * State-held content inside it. Dismissing the overlay reports false through the change callback.
 */
package com.belnorel.app.shared

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.zIndex

@Composable
internal fun AppModalOverlayWrapper(
    currentOnChange: State<(Boolean) -> Unit>,
    accent: Color,
    currentConfiguration: State<AppModalConfiguration>,
    currentContent: State<@Composable () -> Unit>,
    progress: () -> Float
) {
    // The State is read only when this lambda is invoked, so it calls the most recent change
    // callback.
    val onDismiss: () -> Unit = { currentOnChange.value(false) }
    AppModalOverlay(
        onDismiss,
        currentConfiguration.value,
        accent,
        progress,
        Modifier.zIndex(900f)
    ) {
        AppModalOverlayContent(currentContent)
    }
}
