/*
 * Wraps one shown item in a modal overlay drawn at z-index 900 with the current configuration and
 * accent. The dismiss lambda reads its State only when it is called.
 */
package com.belnorel.app.shared

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.zIndex

@Composable
internal fun <T : Any> AppModalItemOverlay(
    itemKey: Any,
    currentOnDismiss: State<() -> Unit>,
    accent: Color,
    currentConfiguration: State<AppModalConfiguration>,
    shown: T,
    currentContent: State<@Composable (T) -> Unit>,
    progress: () -> Float
) {
    // When itemKey changes, the state remembered in this block is discarded and a fresh overlay is
    // composed for the new item.
    key(itemKey) {
        val onDismiss: () -> Unit = { currentOnDismiss.value() }
        AppModalOverlay(onDismiss, currentConfiguration.value, accent, progress, Modifier.zIndex(900f)) {
            AppModalItemContent(shown, currentContent)
        }
    }
}
