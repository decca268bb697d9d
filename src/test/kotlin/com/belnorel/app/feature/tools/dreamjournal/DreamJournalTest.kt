/*
 * Tests DreamJournalViewModel against a MockWebServer that answers only with errors. It also tests
 * the DreamLiveLexicon matcher directly. The compose test first checks that empty text is refused,
 * then sets text and polls for the network failure. dwellSeconds is 0.0, so no reading pause is
 * waited out.
 */
package com.belnorel.app.feature.tools.dreamjournal

import android.app.Application
import com.belnorel.app.core.installTestPreferences
import com.belnorel.app.core.session.UserSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** X3 rules under the page: a failed compose and the live symbol marking's negation and stop words. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DreamJournalTest {
    private val server = MockWebServer()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val session = UserSession("t.t.t", "u1", "phone", null, false)

    @Before
    fun setUp() {
        installTestPreferences()
        // Two queued 500 answers make the compose request in the test fail on the server side.
        repeat(2) { server.enqueue(MockResponse().setResponseCode(500)) }
        server.start()
        System.setProperty("lingqi.apiRoot", server.url("/api").toString())
    }

    @After
    fun tearDown() {
        scope.cancel()
        System.clearProperty("lingqi.apiRoot")
        server.shutdown()
    }

    @Test
    fun composeFailureShowsTheNetworkErrorAndEmptyTextIsRefused() {
        val vm = DreamJournalViewModel(scope = scope, dwellSeconds = 0.0)
        // The refusal message is read right after the call, so compose must set it synchronously
        // when the text is empty.
        vm.compose(null, session)
        assertEquals("先写一两句，再记下。", vm.errorMessage)
        vm.dreamText = "梦见一条蛇"
        vm.compose(null, session)
        val end = System.currentTimeMillis() + 10_000
        // The loop ends once composing has stopped and an error is set, or after ten seconds. The
        // assertions below then show which condition was not met.
        while ((vm.isComposing || vm.errorMessage == null) && System.currentTimeMillis() < end) Thread.sleep(20)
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
