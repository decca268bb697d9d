package com.belnorel.app.feature.tools.poetry

import androidx.compose.foundation.ScrollState
import kotlinx.coroutines.CoroutineScope

internal class PoetryScrollToTopAction(
    private val scope: CoroutineScope,
    private val scrollState: ScrollState,
) : () -> Unit {
    /**
     * invoke does not suspend, so the scope goes to scrollToTop with scrollState.
     */
    override fun invoke() {
        scrollToTop(scope, scrollState)
    }
}
