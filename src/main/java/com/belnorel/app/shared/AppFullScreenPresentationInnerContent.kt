/*
 * Draws a full-screen layer over the theme background that slides in from the right and fades in
 * as progress goes from 0 to 1, and renders the State-held content inside it. While active, the
 * layer also consumes pointer input.
 */
package com.belnorel.app.shared

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import com.belnorel.app.design.AppTheme

@Composable
internal fun AppFullScreenPresentationInnerContent(
    progress: () -> Float,
    widthPx: Float,
    active: Boolean,
    currentContent: State<@Composable () -> Unit>
) {
    Box(
        Modifier
            .fillMaxSize()
            .graphicsLayer {
                // Progress is read inside the graphicsLayer block, so a change in progress updates
                // only this layer instead of recomposing the Box.
                val p = progress()
                // With a width of 1080 px, p = 0 places the layer 1080 px to the right, p = 0.5
                // places it 540 px to the right, and p = 1 puts it in place.
                translationX = widthPx * (1f - p)
                alpha = p.coerceIn(0f, 1f)
            }
            .background(AppTheme.background)
            .then(
                if (active) {
                    // Takes all pointer input while the presentation is active.
                    Modifier.pointerInput(Unit) {
                        // Marks each pointer change as consumed in a loop that never exits on its
                        // own. The coroutine is cancelled when this modifier is dropped, for
                        // example when active becomes false.
                        awaitPointerEventScope {
                            while (true) {
                                awaitPointerEvent().changes.forEach { it.consume() }
                            }
                        }
                    }
                } else {
                    Modifier
                }
            ),
        contentAlignment = Alignment.TopStart
    ) {
        currentContent.value()
    }
}
