/*
 * Holds the immutable state of one chat bubble, which includes its role, text, streaming flag,
 * feedback and earlier answer versions.
 */
package com.belnorel.app.feature.ask.chat

import com.belnorel.app.feature.ask.AskCapability

/**
 * Only id, role and text are required. Every other field defaults to null, an empty list or false.
 */
data class AskChatMessage(
    val id: String,
    val serverID: String? = null,
    val role: Role,
    val text: String,
    val capabilities: List<AskCapability> = emptyList(),
    val phase: String? = null,
    val suggested: List<String> = emptyList(),
    val feedback: String? = null,
    val isStreaming: Boolean = false,
    val olderVersions: List<AskAnswerVersion> = emptyList(),
    val shownVersion: Int? = null,
) { enum class Role { user, assistant } }
