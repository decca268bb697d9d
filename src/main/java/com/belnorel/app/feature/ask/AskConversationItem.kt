/*
 * Serializable conversation summary; omitted cardId or cardTitle decode as null, and updatedAt
 * stays unparsed text.
 */
package com.belnorel.app.feature.ask

import kotlinx.serialization.Serializable

@Serializable
data class AskConversationItem(
    val id: String,
    val title: String,
    val cardId: String? = null,
    val cardTitle: String? = null,
    val updatedAt: String,
    val preview: String,
)
