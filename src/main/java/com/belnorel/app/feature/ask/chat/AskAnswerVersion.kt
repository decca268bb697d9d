package com.belnorel.app.feature.ask.chat

import com.belnorel.app.feature.ask.AskCapability

/** One assistant answer with its capabilities and suggested follow-ups. */
data class AskAnswerVersion(
    val serverID: String?,
    val text: String,
    val capabilities: List<AskCapability>,
    val suggested: List<String>,
)
