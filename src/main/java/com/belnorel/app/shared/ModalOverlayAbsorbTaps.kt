package com.belnorel.app.shared

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * An empty tap handler still consumes the tap, so no other pointer handler acts on it.
 */
private suspend fun PointerInputScope.modalOverlayAbsorbTaps() {
    // Swallows taps without acting on them.
    detectTapGestures(
        onTap = { },
    )
}
