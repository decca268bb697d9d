/*
 * Serializable page of conversation items; a missing nextBefore deserializes to null.
 */
package com.belnorel.app.feature.ask

import kotlinx.serialization.Serializable

@Serializable
data class AskConversationList(
    val items: List<AskConversationItem>,
    val hasMore: Boolean,
    val nextBefore: String? = null,
)
