/*
 * Keeps isAtTop in step with the scroll offset for as long as the collector runs.
 */
package com.belnorel.app.feature.ask

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.CoroutineScope

// Tracks whether the stage is scrolled (nearly) to the top.
internal class ScrollTopWatcher(
    private val scroll: ScrollState,
    private val density: Float,
    private val isAtTop: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The offset is converted by toPt with density before the comparison. For example, 7.9
        // sets isAtTop to true and 8 sets it to false.
        snapshotFlow { toPt(density, scroll.value.toFloat()) }
            .collect { offset -> isAtTop.value = offset < 8f }
    }
}
