package com.belnorel.app.shared

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.zIndex

/**
 * Renders one presented modal item as an overlay, with its progress supplied by the caller.
 */
private class AppModalItemSlot(
    private val itemKey: Any?,
    private val currentOnDismiss: State<() -> Unit>,
    private val accent: Color,
    private val currentConfiguration: State<AppModalConfiguration>,
    private val current: Any?,
    private val currentContent: State<@Composable (Any?) -> Unit>,
) {
    @Composable
    fun Content(progress: () -> Float) {
        // Keyed by the item so its state follows the item.
        key(itemKey) {
            // The lambda reads .value when called, so a new callback takes effect without
            // rebuilding it.
            val onDismiss: () -> Unit = { currentOnDismiss.value.invoke() }
            // zIndex 900f keeps the modal below the presentation overlay layer, which uses 980f.
            AppModalOverlay(
                onDismiss,
                currentConfiguration.value,
                accent,
                progress,
                Modifier.zIndex(900f),
            ) {
                currentContent.value(current)
            }
        }
    }
}
