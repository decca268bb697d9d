package com.belnorel.app.feature.ask.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

// Welcome item at the top of the message list.
internal class AskChatWelcomeItem(private val state: AskChatState, private val model: AskChatViewModel) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // enabled is always true here, so every welcome pick goes straight to model.submit.
        AskChatWelcome(state.card, state.detail, state.profileName, isActive = true, onSend = model::submit)
    }
}
