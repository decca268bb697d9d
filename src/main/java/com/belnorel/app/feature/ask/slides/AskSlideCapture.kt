/*
 * Renders a graphics layer's recorded content into an ImageBitmap through a suspending call.
 */
package com.belnorel.app.feature.ask.slides

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.layer.GraphicsLayer

class AskSlideCapture(internal val layer: GraphicsLayer) {
    suspend fun capture(): ImageBitmap = layer.toImageBitmap()
}
