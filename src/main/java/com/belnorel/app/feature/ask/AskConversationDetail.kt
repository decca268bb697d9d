/*
 * Serializable full conversation with its stored messages; an omitted cardId decodes as null.
 */
package com.belnorel.app.feature.ask

import kotlinx.serialization.Serializable

@Serializable
data class AskConversationDetail(
    val id: String,
    val title: String,
    val cardId: String? = null,
    val messages: List<AskStoredMessage>,
)
