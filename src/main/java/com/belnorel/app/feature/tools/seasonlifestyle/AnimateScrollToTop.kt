/*
 * Animates a scroll state back to offset zero over the given duration, using the shared
 * ease-in-out curve.
 */
package com.belnorel.app.feature.tools.seasonlifestyle

import androidx.compose.animation.core.tween
import androidx.compose.foundation.ScrollState
import com.belnorel.app.design.easeInOut

private suspend fun animateScrollToTop(scroll: ScrollState, durationMs: Int) {
    scroll.animateScrollTo(0, tween(durationMs, easing = easeInOut))
}
