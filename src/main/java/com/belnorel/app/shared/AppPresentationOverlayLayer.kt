/*
 * Draws the current overlay content in a full-size box above lower layers and fades it in or out
 * using the progress value.
 */
package com.belnorel.app.shared

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.zIndex

private class AppPresentationOverlayLayer(
    private val currentContent: State<@Composable () -> Unit>,
) {
    @Composable
    fun Content(progress: () -> Float) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .zIndex(980f)
                .graphicsLayer { alpha = progress().coerceIn(0f, 1f) },
            contentAlignment = Alignment.TopStart,
        ) {
            currentContent.value()
        }
    }
}
