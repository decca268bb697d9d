package com.belnorel.app.feature.ask.chat

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// A bubble plus its onHeightChange wiring.
internal class AskChatBubbleContent(
    private val message: AskChatMessage,
    private val state: AskChatState,
    private val model: AskChatViewModel,
    private val copiedID: String?,
    private val actions: AskBubbleActions,
    private val listState: LazyListState,
    private val followsStream: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // Stop following the stream once the bubble is taller than 55% of the viewport.
        val onHeightChange = remember(listState) {
            { h: Int -> if (h > listState.layoutInfo.viewportSize.height * 0.55f) followsStream.value = false }
        }
        return AskBubble(message, state, model, copiedID, actions, onHeightChange)
    }
}
