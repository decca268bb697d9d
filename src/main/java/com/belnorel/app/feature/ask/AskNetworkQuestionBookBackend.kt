/*
 * Serves conversation listing, renaming and deletion from the network: each suspend method passes
 * its arguments, including the nullable session, unchanged to one AppNetworkClient call and
 * returns that call's result.
 */
package com.belnorel.app.feature.ask

import com.belnorel.app.core.network.AppNetworkClient
import com.belnorel.app.core.session.UserSession

/**
 * Unless a client is passed in, each backend builds its own AppNetworkClient.
 */
class AskNetworkQuestionBookBackend(
    private val client: AppNetworkClient = AppNetworkClient(),
) : AskQuestionBookBackend {
    override suspend fun conversations(before: String?, session: UserSession?): AskConversationList =
        client.fetchAskConversations(before, session)

    override suspend fun rename(id: String, title: String, session: UserSession?) {
        client.renameAskConversation(id, title, session)
    }

    override suspend fun delete(id: String, session: UserSession?) {
        client.deleteAskConversation(id, session)
    }
}
