/*
 * Wraps the Ask backend's HTTP calls as extension functions on AppNetworkClient. Each
 * request-response call builds its query items and optional body, then hands them with the session
 * and a timeout to the client's getWith, postWith, sendWithBody or delete helpers, which decode
 * the reply. Most calls use 30 seconds, the feed 12 and the chat stream 120. The chat call builds
 * a raw request and feeds streamed lines through a stateful AskStreamLineParser into a cold Flow.
 * The trim helper removes tabs and Unicode space separators but not line breaks, so "\n a\t"
 * becomes "\n a".
 */
package com.belnorel.app.feature.ask

import com.belnorel.app.core.APIEndpoint
import com.belnorel.app.core.network.AppJson
import com.belnorel.app.core.network.AppNetworkClient
import com.belnorel.app.core.network.AppNetworkStreaming
import com.belnorel.app.core.network.AppStreamExecutor
import com.belnorel.app.core.network.URLQueryItem
import com.belnorel.app.core.network.streamLines
import com.belnorel.app.core.session.UserSession

import kotlin.text.Charsets

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.builtins.serializer

/**
 * Ask REST networking helpers built on the shared [AppNetworkClient].
 */

/** Trims leading and trailing tabs and space separators. */
internal fun String.trimmingWhitespaces(): String =
    trim { it == '\t' || Character.getType(it) == Character.SPACE_SEPARATOR.toInt() }

// MARK: - Ask cards

/**
 * Fetches detailed information about a specific card.
 */
suspend fun AppNetworkClient.fetchAskCardDetail(cardID: String, session: UserSession?): AskCardDetail =
    getWith(
        serializer = AskCardDetail.serializer(),
        endpoint = APIEndpoint.Ask.cardDetail(cardID),
        queryItems = emptyList(),
        session = session,
        extraHeaders = emptyMap(),
        timeoutSeconds = 30.0,
    )

/** Fetches all Ask cards, optionally for one profile. GET /ask/cards/all */
suspend fun AppNetworkClient.fetchAskCards(
    session: UserSession?,
    profileID: String? = null,
): AskCardsResponse {
    // An empty profileID is treated like null, so no profileId parameter is sent and the server
    // applies no profile filter.
    val queryItems = buildList {
        if (!profileID.isNullOrEmpty()) add(URLQueryItem("profileId", profileID))
    }

    return getWith(
        serializer = AskCardsResponse.serializer(),
        endpoint = "/ask/cards/all",
        queryItems = queryItems,
        session = session,
        extraHeaders = emptyMap(),
        timeoutSeconds = 30.0,
    )
}

/** Fetches a page of feed cards. GET /ask/cards/feed */
@Suppress("LongParameterList")
suspend fun AppNetworkClient.fetchAskFeed(
    size: Int,
    exclude: List<String>,
    suppress: List<String>,
    topic: String,
    fresh: Boolean,
    profileID: String? = null,
    session: UserSession?,
): AskCardsResponse {
    // Only size is always sent. For example, size 10, exclude ["a","b"], empty suppress, empty
    // topic, fresh true and no profile produce size=10, exclude=a,b and fresh=true.
    val queryItems = buildList {
        add(URLQueryItem("size", size.toString()))
        if (!profileID.isNullOrEmpty()) add(URLQueryItem("profileId", profileID))
        // The lists go out as one comma-joined value each, not as repeated parameters.
        if (exclude.isNotEmpty()) add(URLQueryItem("exclude", exclude.joinToString(",")))
        if (suppress.isNotEmpty()) add(URLQueryItem("suppress", suppress.joinToString(",")))
        if (topic.isNotEmpty()) add(URLQueryItem("topic", topic))
        // When fresh is false the parameter is left out rather than sent as "false".
        if (fresh) add(URLQueryItem("fresh", "true"))
    }

    // The feed uses a shorter timeout than the other calls in this file.
    return getWith(
        serializer = AskCardsResponse.serializer(),
        endpoint = "/ask/cards/feed",
        queryItems = queryItems,
        session = session,
        extraHeaders = emptyMap(),
        timeoutSeconds = 12.0,
    )
}

// MARK: - Ask consent

/** Records acceptance of the given Ask consent version. POST /ask/consent */
suspend fun AppNetworkClient.acceptAskConsent(
    version: String,
    session: UserSession?,
): AskConsentInfo =
    postWith(
        serializer = AskConsentInfo.serializer(),
        bodySerializer = AskConsentRequest.serializer(),
        endpoint = "/ask/consent",
        queryItems = emptyList(),
        body = AskConsentRequest(version),
        session = session,
        extraHeaders = emptyMap(),
        timeoutSeconds = 30.0,
    )

// MARK: - Question Book (conversation history)

/** Paged conversation history, 20 per page. GET /ask/conversations */
suspend fun AppNetworkClient.fetchAskConversations(
    before: String?,
    session: UserSession?,
): AskConversationList {
    // The page size is fixed here, so callers cannot change it.
    val queryItems = buildList {
        add(URLQueryItem("limit", "20"))
        // A null cursor requests the first page. Unlike profileId, an empty string is still sent
        // as before=.
        if (before != null) add(URLQueryItem("before", before))
    }

    return getWith(
        serializer = AskConversationList.serializer(),
        endpoint = "/ask/conversations",
        queryItems = queryItems,
        session = session,
        extraHeaders = emptyMap(),
        timeoutSeconds = 30.0,
    )
}

/** One conversation transcript. */
suspend fun AppNetworkClient.fetchAskConversation(
    id: String,
    session: UserSession?,
): AskConversationDetail =
    getWith(
        serializer = AskConversationDetail.serializer(),
        endpoint = APIEndpoint.Ask.conversation(id),
        queryItems = emptyList(),
        session = session,
        extraHeaders = emptyMap(),
        timeoutSeconds = 30.0,
    )

/** Renames a conversation (PATCH). */
suspend fun AppNetworkClient.renameAskConversation(
    id: String,
    title: String,
    session: UserSession?,
) {
    // The reply is decoded as a Boolean and then dropped, so callers only see success or a thrown
    // error.
    sendWithBody(
        method = "PATCH",
        serializer = Boolean.serializer(),
        bodySerializer = AskRenameRequest.serializer(),
        endpoint = APIEndpoint.Ask.conversation(id),
        queryItems = emptyList(),
        body = AskRenameRequest(title),
        session = session,
        extraHeaders = emptyMap(),
        timeoutSeconds = 30.0,
    )
}

/** Deletes a conversation. */
suspend fun AppNetworkClient.deleteAskConversation(
    id: String,
    session: UserSession?,
) {
    // No query items, headers or timeout are passed here, so the client's own values for delete
    // apply.
    delete(
        endpoint = APIEndpoint.Ask.conversation(id),
        session = session,
    )
}

// MARK: - Message feedback

/** Sets feedback on a message (PUT). */
suspend fun AppNetworkClient.sendAskFeedback(
    messageID: String,
    value: String,
    session: UserSession?,
) {
    // The value string is sent unchanged in the body. PUT replaces any feedback already stored on
    // that message.
    sendWithBody(
        method = "PUT",
        serializer = Boolean.serializer(),
        bodySerializer = AskFeedbackRequest.serializer(),
        endpoint = APIEndpoint.Ask.feedback(messageID),
        queryItems = emptyList(),
        body = AskFeedbackRequest(value),
        session = session,
        extraHeaders = emptyMap(),
        timeoutSeconds = 30.0,
    )
}

// MARK: - Ask chat (SSE stream)

/**
 * Send multi-turn conversation and stream back the response.
 * Maps to POST /ask/chat/stream
 */
fun AppNetworkClient.streamAsk(
    request: AskChatRequest,
    session: UserSession?,
    executor: AppStreamExecutor = AppNetworkStreaming.executor,
): Flow<AskStreamEvent> = flow {
    // The session is resolved once, and that same value is used both to build the request and to
    // stream it.
    val resolvedSession = resolvedSession(session)
    // makeRequest is called with an explicit POST because a JSON body is attached below, and with
    // a long timeout for streamed replies.
    val httpRequest = makeRequest(
        endpoint = "/ask/chat/stream",
        queryItems = emptyList(),
        methodOverride = "POST",
        session = resolvedSession,
        timeoutSeconds = 120.0,
    )
    // This header is set after makeRequest, so it applies on top of whatever headers that call
    // prepared.
    httpRequest.setValue("text/event-stream", forHTTPHeaderField = "Accept")
    // The request is serialized with the shared AppJson encoder and sent as UTF-8 bytes.
    val encoded = AppJson.encoder.encodeToString(AskChatRequest.serializer(), request)
        .toByteArray(Charsets.UTF_8)
    httpRequest.setHttpBody(encoded)

    // The parser is created inside the flow builder, so each collection gets a fresh parser. Lines
    // for which accept returns null produce no event.
    val parser = AskStreamLineParser()
    // Because the flow is cold, nothing is sent until it is collected, and each new collection
    // sends a new request.
    streamLines(
        request = httpRequest,
        session = resolvedSession,
        ensureAccessToken = false,
        executor = executor,
    ).collect { line ->
        parser.accept(line)?.let { emit(it) }
    }
}

// MARK: - Ask consent (GET)

/** Fetches the current Ask consent state. GET /ask/consent */
suspend fun AppNetworkClient.fetchAskConsent(session: UserSession?): AskConsentInfo =
    getWith(
        serializer = AskConsentInfo.serializer(),
        endpoint = "/ask/consent",
        queryItems = emptyList(),
        session = session,
        extraHeaders = emptyMap(),
        timeoutSeconds = 30.0,
    )

// MARK: - Ask quota

/** GET /ask/quota */
suspend fun AppNetworkClient.fetchAskQuota(session: UserSession?): AskQuota =
    getWith(
        serializer = AskQuota.serializer(),
        endpoint = "/ask/quota",
        queryItems = emptyList(),
        session = session,
        extraHeaders = emptyMap(),
        timeoutSeconds = 30.0,
    )
