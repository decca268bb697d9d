package com.belnorel.app.feature.ask.chat

import com.belnorel.app.feature.ask.AskStreamEvent
import kotlinx.coroutines.flow.FlowCollector

// Forwards each stream event to the model for the given assistant message.
internal class AskStreamCollector(
    private val model: AskChatViewModel,
    private val assistantID: String,
) : FlowCollector<AskStreamEvent> {
    /**
     * Every event from this stream is handled against the one assistantID.
     */
    override suspend fun emit(value: AskStreamEvent) = model.handle(value, assistantID)
}
