package com.belnorel.app.feature.ask.chat

import com.belnorel.app.core.session.UserSession
import com.belnorel.app.feature.ask.AskQuota

// Fetches the quota for the session from the backend.
internal class QuotaResultFetch(private val model: AskChatViewModel, private val session: UserSession) {
    /**
     * Exceptions from fetchQuota propagate; QuotaResultAttempt gives the nullable form.
     */
    suspend operator fun invoke(): AskQuota = model.backend.fetchQuota(session)
}
