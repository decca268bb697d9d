/*
 * Runs the session's quota fetch through the model's attempt() call.
 */
package com.belnorel.app.feature.ask.chat

import com.belnorel.app.core.session.UserSession
import com.belnorel.app.feature.ask.AskQuota

// Runs the quota fetch through attempt().
internal class QuotaResultAttempt(private val model: AskChatViewModel, private val session: UserSession) {
    /**
     * The fetch returns non-null AskQuota, so the null possibility comes only from attempt().
     */
    suspend operator fun invoke(): AskQuota? = model.attempt(QuotaResultFetch(model, session)::invoke)
}
