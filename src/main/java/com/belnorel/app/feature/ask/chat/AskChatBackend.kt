/*
 * Defines the data source for the ask chat. Answers arrive as a Flow of stream events, while
 * quota, consent, a stored conversation and message feedback each use one suspend call.
 */
package com.belnorel.app.feature.ask.chat

import com.belnorel.app.core.session.UserSession
import com.belnorel.app.feature.ask.AskChatRequest
import com.belnorel.app.feature.ask.AskConsentInfo
import com.belnorel.app.feature.ask.AskConversationDetail
import com.belnorel.app.feature.ask.AskQuota
import com.belnorel.app.feature.ask.AskStreamEvent
import kotlinx.coroutines.flow.Flow

/**
 * Every member takes a nullable UserSession, so callers can invoke any of them without a signed-in
 * user.
 */
interface AskChatBackend {
    fun streamAsk(request: AskChatRequest, session: UserSession?): Flow<AskStreamEvent>
    suspend fun fetchQuota(session: UserSession?): AskQuota
    suspend fun fetchConsent(session: UserSession?): AskConsentInfo
    suspend fun acceptConsent(version: String, session: UserSession?): AskConsentInfo
    suspend fun fetchConversation(id: String, session: UserSession?): AskConversationDetail
    suspend fun sendFeedback(messageID: String, value: String, session: UserSession?)
}
