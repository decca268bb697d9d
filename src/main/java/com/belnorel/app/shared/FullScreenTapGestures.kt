/*
 * Detects taps and ignores them, so they are consumed before reaching anything beneath.
 */
package com.belnorel.app.shared

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.blockFullScreenTaps() {
    detectTapGestures(
        onTap = {}
    )
}
