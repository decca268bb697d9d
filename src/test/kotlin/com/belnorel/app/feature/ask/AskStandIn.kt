/*
 * Serves the Ask API from an in-process MockWebServer so the Ask UI tests run over real HTTP.
 * start() must be called first. It resets preferences and Ask storage, installs a dispatcher that
 * records each request with its body and answers by path and method, points the app at the server
 * through the lingqi.apiRoot system property, and then builds a signed-in session. stop() cancels
 * that session's scope, clears the property and shuts the server down. Tests steer the replies
 * through the two volatile fields and inspect the traffic through requests and bodies().
 */
package com.belnorel.app.feature.ask

import com.belnorel.app.core.installTestPreferences
import com.belnorel.app.core.session.AppSession
import com.belnorel.app.core.signedInSession
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/**
 * Loopback stand-in of the Ask API: sign-in, two cards (one in 感情), a card detail, consent that
 * starts refused, the daily quota in [remaining], one past conversation and the SSE chat stream.
 */
class AskStandIn {
    private val server = MockWebServer()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * A CopyOnWriteArrayList because the dispatcher appends from server threads while the test
     * thread reads.
     */
    val requests = CopyOnWriteArrayList<Pair<RecordedRequest, String>>()
    /**
     * Volatile because tests write it, the dispatcher's consent POST writes it, and server threads
     * read it.
     */
    @Volatile var consentAccepted = false
    /**
     * Feeds the quota reply: remaining 4 gives used 1 out of a limit of 5.
     */
    @Volatile var remaining = 4

    fun start(): AppSession {
        installTestPreferences()
        AskStorage.installForTest(null, null)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // The body is read once here and stored with the request, so bodies() can return
                // it later.
                val body = request.body.readUtf8()
                requests += request to body
                // Query strings and the /api prefix are stripped, so /api/ask/cards/all?x=1
                // matches "/ask/cards/all".
                val path = request.path.orEmpty().substringBefore('?').removePrefix("/api")
                // The stream is served raw as text/event-stream for any method, without the
                // envelope that every other reply gets.
                if (path == "/ask/chat/stream") return MockResponse().setHeader("Content-Type", "text/event-stream").setBody(STREAM)
                // Any path and method pair not listed returns 404 from inside the when.
                val data = when (path to request.method) {
                    "/user/anonymous/login" to "POST" -> """{"token":"t1","identityId":"anon_1","identityType":"android_anonymous"}"""
                    "/profiles" to "GET" -> "[]"
                    "/ask/cards/all" to "GET" -> """{"cards":[$CARD_LOVE,$CARD_WORK],"round":1}"""
                    "/ask/cards/feed" to "GET" -> """{"cards":[],"round":1}"""
                    "/ask/cards/c1" to "GET" -> DETAIL
                    "/ask/consent" to "GET" -> consent()
                    "/ask/consent" to "POST" -> { consentAccepted = true; consent() }
                    "/ask/quota" to "GET" -> """{"dailyLimit":5,"used":${5 - remaining},"remaining":$remaining,"resetAt":"2026-12-17T00:00:00+08:00"}"""
                    "/ask/conversations" to "GET" -> """{"items":[$CONVERSATION],"hasMore":false}"""
                    "/ask/conversations/v1" to "DELETE" -> "true"
                    else -> return MockResponse().setResponseCode(404)
                }
                // Every listed JSON reply is wrapped as {code:200, message, data}.
                return MockResponse().setHeader("Content-Type", "application/json").setBody("""{"code":200,"message":"ok","data":$data}""")
            }
        }
        server.start()
        // The URL includes the port the server picked when it started.
        System.setProperty("lingqi.apiRoot", server.url("/api").toString())
        // The session is built on this class's scope, which stop() cancels.
        return signedInSession(scope)
    }

    fun stop() {
        scope.cancel()
        System.clearProperty("lingqi.apiRoot")
        server.shutdown()
    }

    /**
     * A prefix match on the path with /api removed, so query strings and longer paths beneath the
     * given one also match.
     */
    fun bodies(method: String, path: String): List<String> =
        requests.filter { it.first.method == method && it.first.path.orEmpty().removePrefix("/api").startsWith(path) }.map { it.second }

    /**
     * Rebuilt for every request so the reply carries the current consentAccepted.
     */
    private fun consent() =
        """{"accepted":$consentAccepted,"version":"v1","recipient":"灵栖","purpose":"回答你的问题","dataCategories":["问题"],"retention":"30 天"}"""

    companion object {
        const val CARD_LOVE = """{"id":"c1","role":"helper","sign":"问情","title":"他为什么不回消息","benefit":"读懂沉默","gate":"读","owner":"林老师","icon":"x","hook":"沉默也是一种回答","coverRatio":0.75,"artRatio":1.0,"topics":["感情"]}"""
        const val CARD_WORK = """{"id":"c2","role":"advisor","sign":"问事","title":"要不要换工作","benefit":"想清楚再动","gate":"读","owner":"周老师","icon":"x","hook":"先看清你要什么","coverRatio":0.75,"artRatio":1.0,"topics":["职场"]}"""
        const val DETAIL = """{"intro":"沉默里藏着对方的节奏。","sections":[{"heading":"先看频率","body":"比较他平时的回复间隔。"}],"openers":["他是不是不在乎我"],"uses":["复盘聊天"],"askPrompt":"说说你们最近的聊天","disclaimer":"仅作参考"}"""
        const val CONVERSATION = """{"id":"v1","title":"关于换工作","updatedAt":"2026-12-16T09:00:00+08:00","preview":"先看清你要什么"}"""
        /**
         * Four SSE events separated by blank lines: meta, two deltas whose texts join into the
         * answer, and done. The chat tests wait for the second delta's text.
         */
        const val STREAM = "event: meta\ndata: {\"conversationId\":\"v2\"}\n\n" +
            "event: delta\ndata: {\"text\":\"先别急，\"}\n\n" +
            "event: delta\ndata: {\"text\":\"看看他最近的节奏。\"}\n\n" +
            "event: done\ndata: {\"conversationId\":\"v2\",\"messageId\":\"m1\",\"capabilities\":[]}\n\n"
    }
}
