/*
 * Unit-checks the Ask chat's rules without a network. The SSE line parser is fed one line at a
 * time. AskChatViewModel runs against an in-memory AskChatBackend, and each test supplies the body
 * of that backend's stream. Each view-model test builds a fresh model through model(), which
 * starts it on an unconfined scope, so submit and regenerate have finished their flows before the
 * assertions read state. The backend records each request when its stream is collected, so an
 * empty record shows that nothing was sent.
 */
package com.belnorel.app.feature.ask

import android.app.Application
import com.belnorel.app.core.installTestPreferences
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.feature.ask.chat.AskChatBackend
import com.belnorel.app.feature.ask.chat.AskChatViewModel
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The rules the chat rests on: the SSE line parser, the consent gate, the daily quota and the error paths. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AskChatRulesTest {
    /**
     * Consent built with true as its first argument and version "v1". The tests that expect a
     * question to go out rely on this value getting past the consent gate.
     */
    private val consent = AskConsentInfo(true, "v1", "灵栖", "回答", listOf("问题"), "30 天")

    /**
     * quota is a var so a test can change it. events is the body of every stream and runs inside
     * flow{} after the request is recorded. Emitting from it plays server events, and throwing
     * from it plays a dropped connection.
     */
    private class Backend(
        var quota: AskQuota,
        val consent: AskConsentInfo,
        val events: suspend kotlinx.coroutines.flow.FlowCollector<AskStreamEvent>.() -> Unit,
    ) : AskChatBackend {
        // Appended only when the returned flow is collected, not when streamAsk is called, so a
        // question the model never sends leaves this list empty.
        val asked = mutableListOf<AskChatRequest>()
        override fun streamAsk(request: AskChatRequest, session: UserSession?): Flow<AskStreamEvent> =
            flow { asked += request; events() }
        override suspend fun fetchQuota(session: UserSession?) = quota
        override suspend fun fetchConsent(session: UserSession?) = consent
        override suspend fun acceptConsent(version: String, session: UserSession?) = consent
        override suspend fun fetchConversation(id: String, session: UserSession?) = throw IOException()
        override suspend fun sendFeedback(messageID: String, value: String, session: UserSession?) = Unit
    }

    @Before
    fun setUp() {
        installTestPreferences()
    }

    /**
     * The daily limit is 5 and used is derived from it: quota(3) gives used 2 and remaining 3, and
     * quota(0) gives used 5 and remaining 0.
     */
    private fun quota(remaining: Int) = AskQuota(5, 5 - remaining, remaining, "2026-12-17T00:00:00+08:00")

    /**
     * The nulls and { null } fill constructor slots these tests do not touch.
     * Dispatchers.Unconfined runs launched work in place, so state is final when a call returns.
     * start() is called here so every model is started before a test acts on it.
     */
    private fun model(backend: Backend) =
        AskChatViewModel(null, null, null, null, null, { null }, backend, CoroutineScope(Dispatchers.Unconfined)).also { it.start() }

    @Test
    fun streamLinesPairEventNamesWithTheirDataAndDropWhatTheyCantRead() {
        val parser = AskStreamLineParser()
        // An event line alone yields nothing; the parser holds the name for the data line that
        // follows.
        assertNull(parser.accept("event: delta"))
        assertEquals(AskStreamEvent.Delta("你好"), parser.accept("data: {\"text\":\"你好\"}"))
        // The event name is spent by its data line: a bare data line reads as "message" and is dropped.
        assertNull(parser.accept("data: {\"text\":\"再见\"}"))
        assertNull(parser.accept("event: delta"))
        // A named event whose data is malformed JSON is dropped. So is data for an unknown event
        // name, and an empty object with no fields.
        assertNull(parser.accept("data: {not json"))
        assertNull(parser.accept("event: unknown"))
        assertNull(parser.accept("data: {}"))
        // The result of this event line is ignored; only the data line's Failure is checked. Its
        // quota is null because the payload carries none.
        parser.accept("event: error")
        assertEquals(AskStreamEvent.Failure("quota_exceeded", "用完了", null), parser.accept("data: {\"code\":\"quota_exceeded\",\"message\":\"用完了\"}"))
    }

    @Test
    fun anExhaustedQuotaSendsNothingAndKeepsTheDraft() {
        // Quota 0 with a body that would answer. If the gate let the question through, asked would
        // not be empty.
        val backend = Backend(quota(0), consent) { emit(AskStreamEvent.Delta("答")) }
        val model = model(backend)
        // The draft is set with surrounding spaces, and the kept draft is compared without them.
        model.setDraft("  明天适合出门吗  ")
        model.submit()
        assertTrue(backend.asked.isEmpty())
        assertEquals("明天适合出门吗", model.state.value.draft)
        assertTrue(model.state.value.isQuotaExhausted)
    }

    @Test
    fun aQuotaExceededErrorIsSilentButOtherErrorsAndDropsAreShown() {
        // A quota_exceeded failure that carries quota(0). The model shows no error text, puts the
        // question back into the draft and offers no retry question.
        val silent = model(Backend(quota(3), consent) {
            emit(AskStreamEvent.Failure("quota_exceeded", "用完了", quota(0)))
        })
        silent.submit("问一句")
        assertNull(silent.state.value.errorText)
        assertEquals("问一句", silent.state.value.draft)
        assertNull(silent.state.value.failedQuestion)

        // Throws before any event, so nothing arrived: no message is kept, and the question
        // becomes failedQuestion so it can be retried.
        val dropped = model(Backend(quota(3), consent) { throw IOException("断了") })
        dropped.submit("问一句")
        assertEquals("网络不太稳定，这一句没能送达", dropped.state.value.errorText)
        assertEquals("问一句", dropped.state.value.failedQuestion)
        assertTrue(dropped.state.value.messages.isEmpty())

        // One delta and then a drop. The partial text stays as the last message, and a different
        // error text is shown.
        val halfway = model(Backend(quota(3), consent) { emit(AskStreamEvent.Delta("先说一半")); throw IOException("断了") })
        halfway.submit("问一句")
        assertEquals("回答中断了，已保留收到的部分", halfway.state.value.errorText)
        assertEquals("先说一半", halfway.state.value.messages.last().text)
    }

    @Test
    fun regenerateKeepsTheOldAnswerAsAVersionAndRestoresItWhenTheNewOneFails() {
        // answer and fail are captured by the backend lambda, so changing them between calls
        // changes what the next stream does.
        var answer = "第一版"
        var fail = false
        val backend = Backend(quota(3), consent) {
            if (fail) throw IOException()
            emit(AskStreamEvent.Delta(answer))
            // The message id is built from the answer, so "第一版" and "第二版" get distinct ids.
            emit(AskStreamEvent.Done("v", "m-$answer", emptyList()))
        }
        val model = model(backend)
        model.submit("问一句")
        answer = "第二版"
        // Regenerating replaces the last answer's text and pushes the previous text into
        // olderVersions.
        model.regenerate()
        val last = model.state.value.messages.last()
        assertEquals("第二版", last.text)
        assertEquals(listOf("第一版"), last.olderVersions.map { it.text })

        // Now the stream throws before any delta. The current answer must survive, and the
        // matching error text must be shown.
        fail = true
        model.regenerate()
        assertEquals("第二版", model.state.value.messages.last().text)
        assertEquals("这次没能重新回答，已保留原来的回答", model.state.value.errorText)
    }
}
