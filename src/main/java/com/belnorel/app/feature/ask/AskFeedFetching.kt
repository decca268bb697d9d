/*
 * Single-method interface for a suspending call that fetches a batch of feed cards for a topic and
 * a session.
 */
package com.belnorel.app.feature.ask

import com.belnorel.app.core.session.UserSession

fun interface AskFeedFetching {
    suspend fun fetch(
        size: Int,
        exclude: List<String>,
        suppress: List<String>,
        topic: String,
        fresh: Boolean,
        profileID: String?,
        session: UserSession,
    ): AskCardsResponse
}
