package com.belnorel.app.feature.ask

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

// Swallows plain taps: they are detected and nothing is done with them.
internal suspend fun PointerInputScope.detectAskPushTaps() {
    // The empty handler still consumes each tap, so parent tap handlers ignore it.
    detectTapGestures(onTap = {})
}
