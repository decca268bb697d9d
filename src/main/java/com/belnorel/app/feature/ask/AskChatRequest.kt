/*
 * Carries a required question and consent version, with card, conversation, profile and context
 * strings defaulting to null when omitted.
 */
package com.belnorel.app.feature.ask

import kotlinx.serialization.Serializable

@Serializable
data class AskChatRequest(
    val question: String,
    val cardId: String? = null,
    val conversationId: String? = null,
    val profileId: String? = null,
    val visibleContext: String? = null,
    val localContext: String? = null,
    val consentVersion: String
)
