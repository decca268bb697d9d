package com.belnorel.app.feature.tools.mindfulmoment

import androidx.compose.runtime.DisposableEffectResult

/**
 * Calls [MindfulMomentController.stopAll] when the effect is disposed.
 */
internal class MindfulMomentDisposable(private val controller: MindfulMomentController) : DisposableEffectResult {
    /**
     * Runs when the owning effect leaves composition or its keys change.
     */
    override fun dispose() {
        controller.stopAll()
    }
}
