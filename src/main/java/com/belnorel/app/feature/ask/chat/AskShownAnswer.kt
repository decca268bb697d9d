package com.belnorel.app.feature.ask.chat

import com.belnorel.app.feature.ask.AskCapability

/** 当前展示的一条回答。 */
internal class AskShownAnswer(
    val text: String,
    val capabilities: List<AskCapability>,
    val suggested: List<String>,
    val serverID: String?,
    val isLatest: Boolean,
)
