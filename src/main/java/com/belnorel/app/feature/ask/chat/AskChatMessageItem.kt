/*
 * Renders the message at a lazy-list index, wrapping it in AskMessageAppear with the shared
 * seen-ID set and passing the other values unchanged to AskChatBubbleContent.
 */
package com.belnorel.app.feature.ask.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// A single message of the list, wrapped in the appear reveal.
internal class AskChatMessageItem(
    private val messages: List<AskChatMessage>,
    private val seenIDs: MutableSet<String>,
    private val state: AskChatState,
    private val model: AskChatViewModel,
    private val copiedID: String?,
    private val actions: AskBubbleActions,
    private val listState: LazyListState,
    private val followsStream: MutableState<Boolean>,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The index must lie within messages, or this lookup throws.
        val message = messages[index]
        AskMessageAppear(id = message.id, seenIDs = seenIDs) {
            // The trailing () calls the new instance's invoke operator.
            AskChatBubbleContent(message, state, model, copiedID, actions, listState, followsStream)()
        }
    }
}
