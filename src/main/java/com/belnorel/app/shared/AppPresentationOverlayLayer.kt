package com.belnorel.app.shared

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.zIndex

/**
 * Full-size overlay that fades with the presentation progress and hosts the latest content from
 * currentContent.
 */
private class AppPresentationOverlayLayer(
    private val currentContent: State<(Composer, Int) -> Unit>,
) : Function3<() -> Float, Composer, Int, Unit> {
    override fun invoke(
        progress: () -> Float,
        composer: Composer,
        changed: Int,
    ) {
        var changedFlags = (changed)
        // With no change bits for progress, compare its instance: 4 means changed, 2 means
        // unchanged.
        if ((changedFlags and 6) == 0) changedFlags = changedFlags or (if (composer.changedInstance(progress)) 4 else 2)
        if (((changedFlags) and (0x13)) == (18) && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -867792329,
                    (changedFlags),
                    -1,
                    "com.belnorel.app.shared.AppPresentationOverlay.<anonymous>.<anonymous>.<anonymous> (AppPresentation.kt:817)"
                )
            }
            // zIndex 980f draws this layer above the modal overlay at 900f.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .zIndex(980f)
                    .graphicsLayer(
                        run {
                            composer.startReplaceGroup(5004770)
                            // The layer block is rebuilt when the progress instance changes, so it
                            // never calls a stale lambda.
                            val invalid =
                                (changedFlags and 0xe) == 4
                            val it =
                                composer.rememberedValue(
                                )
                            // progress() is read inside the layer block, so a new value only
                            // updates the layer. For example, 1.2 clamps to alpha 1 and -0.1 to 0.
                            if (invalid || it == Composer.Empty) {
                                // Fades the overlay with the presentation progress.
                                val value: GraphicsLayerScope.() -> Unit =
                                    { alpha = progress().coerceIn(0f, 1f) }
                                composer.updateRememberedValue(
                                    value,
                                )
                                value
                            } else {
                                it
                            }.also {
                                composer.endReplaceGroup()
                            }
                        } as GraphicsLayerScope.() -> Unit,
                    ),
                contentAlignment = Alignment.TopStart,
            ) {
                // The content is called with no change bits, so it always gets 0.
                currentContent.value(composer, 0)
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
