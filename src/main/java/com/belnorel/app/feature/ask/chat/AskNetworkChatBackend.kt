/*
 * Implements AskChatBackend by forwarding each call unchanged to AppNetworkClient extension
 * functions, passing the caller's session through as given. The constructor defaults to a new
 * client and the shared streaming executor. Only streamAsk uses the executor, and either value can
 * be replaced for a different network setup.
 */
package com.belnorel.app.feature.ask.chat

import com.belnorel.app.core.network.AppNetworkClient
import com.belnorel.app.core.network.AppNetworkStreaming
import com.belnorel.app.core.network.AppStreamExecutor
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.feature.ask.AskChatRequest
import com.belnorel.app.feature.ask.AskConsentInfo
import com.belnorel.app.feature.ask.AskConversationDetail
import com.belnorel.app.feature.ask.AskQuota
import com.belnorel.app.feature.ask.AskStreamEvent
import com.belnorel.app.feature.ask.acceptAskConsent
import com.belnorel.app.feature.ask.fetchAskConsent
import com.belnorel.app.feature.ask.fetchAskConversation
import com.belnorel.app.feature.ask.fetchAskQuota
import com.belnorel.app.feature.ask.sendAskFeedback
import com.belnorel.app.feature.ask.streamAsk

import kotlinx.coroutines.flow.Flow

internal class AskNetworkChatBackend(
    private val client: AppNetworkClient = AppNetworkClient(),
    private val executor: AppStreamExecutor = AppNetworkStreaming.executor,
) : AskChatBackend {
    /**
     * Returns the client's event Flow directly; no events are transformed or filtered here.
     */
    override fun streamAsk(
        request: AskChatRequest,
        session: UserSession?,
    ): Flow<AskStreamEvent> = client.streamAsk(request, session, executor)

    override suspend fun fetchConsent(session: UserSession?): AskConsentInfo =
        client.fetchAskConsent(session)

    override suspend fun acceptConsent(
        version: String,
        session: UserSession?,
    ): AskConsentInfo = client.acceptAskConsent(version, session)

    override suspend fun fetchQuota(session: UserSession?): AskQuota =
        client.fetchAskQuota(session)

    override suspend fun fetchConversation(
        id: String,
        session: UserSession?,
    ): AskConversationDetail = client.fetchAskConversation(id, session)

    override suspend fun sendFeedback(
        messageID: String,
        value: String,
        session: UserSession?,
    ) {
        // Nothing is returned to the caller, so any value the client call produces is discarded
        // here.
        client.sendAskFeedback(messageID, value, session)
    }
}
