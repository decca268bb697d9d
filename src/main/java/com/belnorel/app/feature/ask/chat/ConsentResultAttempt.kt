/*
 * Runs the session's consent fetch through the model's attempt() call.
 */
package com.belnorel.app.feature.ask.chat

import com.belnorel.app.core.session.UserSession
import com.belnorel.app.feature.ask.AskConsentInfo

// Runs the consent fetch through attempt().
internal class ConsentResultAttempt(private val model: AskChatViewModel, private val session: UserSession) {
    /**
     * The fetch returns non-null AskConsentInfo, so the null possibility comes only from
     * attempt().
     */
    suspend operator fun invoke(): AskConsentInfo? = model.attempt(ConsentResultFetch(model, session)::invoke)
}
