/*
 * Animates the stage scroll back to offset 0 over 300 ms with the easeInOut curve. It suspends
 * until the animation ends or is cancelled.
 */
package com.belnorel.app.feature.ask

import androidx.compose.animation.core.tween
import androidx.compose.foundation.ScrollState
import com.belnorel.app.design.easeInOut
import kotlinx.coroutines.CoroutineScope

internal class ScrollToTopEffect(
    private val scroll: ScrollState,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        scroll.animateScrollTo(0, tween(durationMillis = 300, easing = easeInOut))
    }
}
