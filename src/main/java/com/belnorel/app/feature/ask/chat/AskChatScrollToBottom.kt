package com.belnorel.app.feature.ask.chat

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State

// Scrolls the message list to the bottom, reading the current chat state at call time.
internal class AskChatScrollToBottom(
    private val listState: LazyListState,
    private val currentState: State<AskChatState>,
) {
    /**
     * currentState is read when this runs, not when it is built; snap is always true.
     */
    suspend operator fun invoke() = askChatMessageAreaScrollToBottom(listState, currentState, snap = true)
}
