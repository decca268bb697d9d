/*
 * Turns a tap on the modal backdrop into a dismissal, but only when the configuration allows it.
 */
package com.belnorel.app.shared

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

private suspend fun PointerInputScope.modalOverlayTapGestures(
    configuration: AppModalConfiguration,
    dismiss: () -> Unit,
) {
    detectTapGestures(
        onTap = {
            SharedAnalytics.click("app_modal_overlay_dismiss")
            if (configuration.dismissOnBackdrop && configuration.isDismissEnabled) dismiss()
        },
    )
}
