/*
 * Serializable chat message record; feedback is optional when decoding and defaults to null.
 */
package com.belnorel.app.feature.ask

import kotlinx.serialization.Serializable

@Serializable
data class AskStoredMessage(
    val id: String,
    val role: String,
    val text: String,
    val createdAt: String,
    val capabilities: List<AskCapability>,
    val feedback: String? = null,
)
