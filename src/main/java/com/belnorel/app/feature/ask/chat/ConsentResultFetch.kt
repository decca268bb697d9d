package com.belnorel.app.feature.ask.chat

import com.belnorel.app.core.session.UserSession
import com.belnorel.app.feature.ask.AskConsentInfo

// Fetches the consent info for the session from the backend.
internal class ConsentResultFetch(private val model: AskChatViewModel, private val session: UserSession) {
    /**
     * Exceptions from fetchConsent propagate; ConsentResultAttempt gives the nullable form.
     */
    suspend operator fun invoke(): AskConsentInfo = model.backend.fetchConsent(session)
}
