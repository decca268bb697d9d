/*
 * Renders whatever content lambda the State holds at call time, passing it the captured value, the
 * composer and a reduced set of change flags. Because the State is read only inside invoke, a
 * newly supplied lambda is used on the next run without building a new slot.
 */
package com.belnorel.app.shared

import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class AppModalContentSlot(
    private val current: Any?,
    private val dirty: Int,
    private val currentContent: State<(Any?, Composer, Int) -> Unit>,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        // The body is skipped only when the low two bits of changed equal 2 and the composer
        // reports it may skip. Any other value runs the content again.
        if ((((changed) and (3)) == (2)) && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    79203610,
                    changed,
                    -1,
                    "com.belnorel.app.shared.AppModal.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AppPresentation.kt:482)"
                )
            }
            // Only bit 8 of dirty is passed through to the content, and every other bit is masked
            // off.
            currentContent.value(current, composer, dirty and 8)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
