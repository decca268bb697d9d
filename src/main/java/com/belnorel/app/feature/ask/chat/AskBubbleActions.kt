package com.belnorel.app.feature.ask.chat

/** Actions a chat bubble can fire. */
internal class AskBubbleActions(
    val copy: (label: String, text: String) -> Unit,
    val prefill: (text: String) -> Unit,
    val share: (message: AskChatMessage, text: String) -> Unit,
    val dislike: (message: AskChatMessage) -> Unit,
    val focusInput: () -> Unit,
)
