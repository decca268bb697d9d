/*
 * Animates a scroll state back to offset 0. The action object holds the scope and the state, and
 * scrollToTop launches the animation, so the caller never suspends.
 */
package com.belnorel.app.feature.tools.poetry

import androidx.compose.foundation.ScrollState
import kotlinx.coroutines.CoroutineScope
import androidx.compose.animation.core.tween
import com.belnorel.app.design.EaseInOut
import kotlinx.coroutines.launch

internal class PoetryScrollToTopAction(
    private val scope: CoroutineScope,
    private val scrollState: ScrollState,
) : () -> Unit {
    override fun invoke() {
        scrollToTop(scope, scrollState)
    }
}

internal fun scrollToTop(scope: CoroutineScope, scrollState: ScrollState) {
    // Each call launches a separate 450 ms EaseInOut tween.
    scope.launch { scrollState.animateScrollTo(0, tween(450, easing = EaseInOut)) }
}
