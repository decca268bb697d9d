/*
 * Serializable record holding a conversation id, a message id and a capability list.
 */
package com.belnorel.app.feature.ask

import kotlinx.serialization.Serializable

@Serializable
internal data class DonePayload(
    val conversationId: String,
    val messageId: String,
    val capabilities: List<AskCapability>,
)
