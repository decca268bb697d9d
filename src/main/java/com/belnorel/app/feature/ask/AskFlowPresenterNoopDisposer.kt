package com.belnorel.app.feature.ask

import androidx.compose.runtime.DisposableEffectResult

// Disposer with nothing to release.
class AskFlowPresenterNoopDisposer: DisposableEffectResult {
    /**
     * Empty on purpose: an effect must return a result even with nothing to undo.
     */
    override fun dispose() {}
}
