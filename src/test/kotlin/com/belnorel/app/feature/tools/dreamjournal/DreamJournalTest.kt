package com.belnorel.app.feature.tools.dreamjournal

import android.app.Application
import com.belnorel.app.core.analytics.AnalyticsConsent
import com.belnorel.app.core.prefs.AppPreferences
import com.belnorel.app.core.session.UserSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** X3: writing a dream, its live symbol marks, composing the book against a loopback /dream stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DreamJournalTest {
    private val server = MockWebServer()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val session = UserSession("t.t.t", "u1", "phone", null, false)
    private var composeStatus = 200

    @Before
    fun setUp() {
        AppPreferences.installForTest(AppPreferences.inMemory())
        AppPreferences.shared.setBool(AnalyticsConsent.defaultsKey, false)
        AnalyticsConsent.resetCacheForTest()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.method + " " + request.path) {
                "POST /api/dream/compose" -> if (composeStatus != 200) MockResponse().setResponseCode(composeStatus) else
                    MockResponse().setBody(
                        """{"code":200,"message":"ok","data":{"dream":"梦见一条蛇","head":{"title":"蛇过水面"},
                        "motifs":[{"entryId":"m1","word":"蛇","glyph":"lizard"}],"legacy":{"coreTheme":"变化"}}}""",
                    )
                "POST /api/dream/history" -> MockResponse().setBody("""{"id":"h1","dreamText":"梦见一条蛇","createdAt":"2026-12-16T08:00:00Z"}""")
                "GET /api/dream/history" -> MockResponse().setBody("[]")
                "GET /api/dream/favorites" -> MockResponse().setBody("[]")
                else -> MockResponse().setResponseCode(404)
            }
        }
        server.start()
        System.setProperty("lingqi.apiRoot", server.url("/api").toString())
    }

    @After
    fun tearDown() {
        scope.cancel()
        System.clearProperty("lingqi.apiRoot")
        server.shutdown()
    }

    private fun waitComposed(vm: DreamJournalViewModel) {
        val end = System.currentTimeMillis() + 10_000
        while (vm.isComposing && System.currentTimeMillis() < end) Thread.sleep(20)
        Thread.sleep(200)
    }

    @Test
    fun composeBuildsTheBookAndSavesItToHistory() = runBlocking {
        val vm = DreamJournalViewModel(scope = scope, dwellSeconds = 0.0)
        vm.load(session)
        vm.dreamText = "梦见一条蛇"
        vm.compose(null, session)
        waitComposed(vm)
        assertEquals(vm.errorMessage, "蛇过水面", vm.book?.head?.title)
        assertEquals(DreamJournalViewModel.WorkspaceState.result, vm.workspaceState)
        assertEquals(listOf("h1"), vm.history.map { it.id })
        assertEquals("h1", vm.currentRecordID)
        val paths = generateSequence { server.takeRequest(0, java.util.concurrent.TimeUnit.SECONDS) }.map { it.path }.toList()
        assertTrue(paths.toString(), paths.containsAll(listOf("/api/dream/compose", "/api/dream/history")))
    }

    @Test
    fun composeFailureShowsTheNetworkErrorAndEmptyTextIsRefused() = runBlocking {
        composeStatus = 500
        val vm = DreamJournalViewModel(scope = scope, dwellSeconds = 0.0)
        vm.compose(null, session)
        assertEquals("先写一两句，再记下。", vm.errorMessage)
        vm.dreamText = "梦见一条蛇"
        vm.compose(null, session)
        waitComposed(vm)
        assertNull(vm.book)
        assertFalse(vm.isComposing)
        assertEquals("梦书没翻开，稍后再试。", vm.errorMessage)
    }

    @Test
    fun liveMarkingSkipsNegatedAndStopWordHits() {
        val words = DreamLiveLexicon.hits("我梦见一条蛇追着猫跑，没有看见狗，后来坐上火车").map { it.word }
        // 狗 is negated; 火 inside the stop word 火车 gives way to the train.
        assertEquals(listOf("蛇", "猫", "火车"), words)
    }
}
