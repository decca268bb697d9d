package com.belnorel.app.feature.ask

import com.belnorel.app.core.session.UserSession

// MARK: - Question Book (conversation history) backend

/** Backend operations on the Question Book's conversation history. */
interface AskQuestionBookBackend {
    /**
     * Mirrors the network client's conversation fetch, rename and delete calls, taking the same
     * arguments.
     */
    suspend fun conversations(before: String?, session: UserSession?): AskConversationList
    suspend fun rename(id: String, title: String, session: UserSession?)
    suspend fun delete(id: String, session: UserSession?)
}
