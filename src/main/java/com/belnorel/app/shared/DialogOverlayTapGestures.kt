package com.belnorel.app.shared

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Both flags are fixed for this call's lifetime; new values take effect only when detection
 * restarts.
 */
internal suspend fun PointerInputScope.detectDialogOverlayTaps(
    dismissOnBackdrop: Boolean,
    isDismissEnabled: Boolean,
    dismiss: () -> Unit
) {
    detectTapGestures(
        onTap = {
            // Every backdrop tap is logged; dismissal only happens when both flags allow it.
            SharedAnalytics.click("app_dialog_overlay_dismiss")
            if (dismissOnBackdrop && isDismissEnabled) {
                dismiss()
            }
        }
    )
}
