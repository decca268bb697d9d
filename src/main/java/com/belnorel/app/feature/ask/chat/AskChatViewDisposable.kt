package com.belnorel.app.feature.ask.chat

import androidx.compose.runtime.DisposableEffectResult

// Stops the model when the chat view leaves the composition.
class AskChatViewDisposable(private val model: AskChatViewModel) : DisposableEffectResult {
    /**
     * Runs when the effect leaves composition or its keys change.
     */
    override fun dispose() = model.stop()
}
