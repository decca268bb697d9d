package com.belnorel.app.shared

import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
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
    private val dirty: Int,
    private val currentContent: State<(Any?, Composer, Int) -> Unit>,
) : Function3<() -> Float, Composer, Int, Unit> {
    override fun invoke(
        progress: () -> Float,
        composer: Composer,
        changed: Int,
    ) {
        var changedFlags = (changed)
        // When the caller gave no change bits for progress, derive them from instance identity: 4
        // if it changed, 2 if not.
        if ((changedFlags and 6) == 0) changedFlags = changedFlags or (if (composer.changedInstance(progress)) 4 else 2)
        // Skip only when progress is reported unchanged and the composer allows skipping.
        if (((changedFlags) and (0x13)) == (18) && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    1285858107,
                    (changedFlags),
                    -1,
                    "com.belnorel.app.shared.AppModal.<anonymous>.<anonymous>.<anonymous> (AppPresentation.kt:475)"
                )
            }
            // Movable group keyed by the item so its state follows the item.
            composer.startMovableGroup(-1240938909, itemKey)
            val onDismiss =
                run {
                    // This replace group must always be closed, even when the cached lambda is
                    // reused.
                    composer.startReplaceGroup(5004770)
                    val invalid =
                        composer.changed(
                            currentOnDismiss,
                        )
                    val it =
                        composer.rememberedValue(
                        )
                    // The lambda is rebuilt only when the currentOnDismiss State object itself
                    // changes. It reads .value when called, so a new callback takes effect without
                    // rebuilding it.
                    if (invalid || it == Composer.Empty) {
                        val value =
                            { currentOnDismiss.value.invoke() }
                        composer.updateRememberedValue(
                            value,
                        )
                        value
                    } else {
                        it
                    }.also {
                        composer.endReplaceGroup()
                    }
                } as () -> Unit
            // zIndex 900f keeps the modal below the presentation overlay layer, which uses 980f.
            AppModalOverlay(
                onDismiss = onDismiss,
                configuration = currentConfiguration.value,
                accent = accent,
                animationProgress = progress,
                modifier = Modifier.zIndex(900f),
                content = rememberComposableLambda(79203610, true,
                    AppModalContentSlot(
                        this.current,
                        this.dirty,
                        this.currentContent,
                    ),
                    composer,
                    54
                ),
                composer,
                (changedFlags shl 9) and 0x1c00 or 0x36000,
                0
            )
            // Closes the movable group keyed by itemKey. Every start must be paired with this end.
            composer.endMovableGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
