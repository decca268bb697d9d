/*
 * Tests the poetry tool against a local MockWebServer that serves one article in the content API's
 * JSON shape. That article's rich-text block holds an HTML-comment metadata header followed by
 * markdown sections. setUp points the lingqi.contentRoot system property at the server, and
 * tearDown cancels the IO scope, clears the property and shuts the server down. The `status` field
 * switches the dispatcher to 503 for every request, which the failure test uses to reach the retry
 * message. One test drives PoetryAppreciationLibrary directly through loadIfNeeded. The other
 * composes the tool entry, taps its buttons and checks the recorded light interaction and the
 * share file in the cache directory.
 */
package com.belnorel.app.feature.tools.poetry

import android.app.Application
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.belnorel.app.core.installTestPreferences
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.shared.AppLightInteractionKind
import com.belnorel.app.shared.AppLightInteractionStore
import com.belnorel.app.shared.LocalReduceMotionOverride
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** X9: today's poem from a loopback stand-in of the poetry content server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
// The line card is drawn into a bitmap, which needs the native graphics.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PoetryTest {
    @get:Rule
    val rule = createComposeRule()
    /**
     * Created per test instance, started in setUp and shut down in tearDown.
     */
    private val server = MockWebServer()
    /**
     * SupervisorJob keeps one failed child from cancelling its siblings; the scope is handed to
     * each library and cancelled in tearDown, so background loads end with the test.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Read by the dispatcher on the server's thread. Any value other than 200 makes every request
     * answer 503, so it must be set before the library loads.
     */
    private var status = 200

    /**
     * The famous line marked isPrimary is the one expected as primaryLine. The interaction subject
     * checked later, "7|1", uses the same numbers as the article's chapter 7 and this line's order
     * 1.
     */
    private val body = "<!-- poetry-meta-v1 {\"dynasty\":\"唐\",\"author\":\"李白\",\"form\":\"五言绝句\"," +
        "\"famousLines\":[{\"text\":\"床前明月光\",\"explanation\":\"月光照在床前\",\"isPrimary\":true,\"order\":1}]}\n-->\n" +
        "## 原文\n床前明月光，疑是地上霜。\n## 今译\n明亮的月光。\n## 赏析\n思乡。\n## 作者\n李白。"

    @Before
    fun setUp() {
        installTestPreferences()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Only the /api/articles path is answered with content. Any other path, or a
                // non-200 status, gets 503, so a wrong path fails the same way as the failure
                // test.
                if (status != 200 || request.requestUrl?.encodedPath != "/api/articles") return MockResponse().setResponseCode(503)
                // The body contains quotes and newlines, so it is encoded as a JSON string
                // literal, quotes included, before being spliced into the template below.
                val quoted = Json.encodeToString(String.serializer(), body)
                // One article on page 1 of 1, with chapter 7 and a single shared.rich-text block
                // whose body is the encoded markdown.
                val json = """{"data":[{"title":"静夜思","chapter":7,"blocks":[{"__component":"shared.rich-text","body":$quoted}]}],
                    "meta":{"pagination":{"page":1,"pageCount":1,"total":1}}}"""
                return MockResponse().setBody(json)
            }
        }
        server.start()
        // The server URL ends in a slash; trimming it leaves a root to which the dispatcher's
        // expected /api/articles path follows.
        System.setProperty("lingqi.contentRoot", server.url("/").toString().trimEnd('/'))
    }

    @After
    fun tearDown() {
        // The scope is cancelled before the server stops, so no load still running reaches a
        // server that is already shut down.
        scope.cancel()
        System.clearProperty("lingqi.contentRoot")
        server.shutdown()
    }

    @Test
    fun todaysPoemComesFromTheContentServer() = runBlocking {
        val library = PoetryAppreciationLibrary(scope = scope)
        // runBlocking waits for loadIfNeeded to finish, so current, isOnToday and errorMessage are
        // settled by the time they are read.
        library.loadIfNeeded()
        val entry = library.current
        assertEquals("静夜思", entry?.title)
        assertEquals("李白", entry?.author)
        assertEquals("床前明月光", entry?.primaryLine?.text)
        assertEquals(7, entry?.chapter)
        assertEquals(true, library.isOnToday)
    }

    /**
     * Waits up to 20 seconds for the text to appear in the unmerged tree, then scrolls the first
     * match into view and clicks it.
     */
    private fun tap(text: String) {
        rule.waitUntil(20_000) { rule.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodesWithText(text, useUnmergedTree = true).onFirst().performScrollTo().performClick()
        rule.waitForIdle()
    }

    @Test
    fun theToolEntryShowsTodaysPoemCopiesItsLineAndSharesTheCard() {
        // The id "me" is the profile key under which the copied line is recorded.
        val me = HomeProfile("me", "林一", "", "", "", "", "", "", emptyList(), 1, null)
        rule.setContent {
            // The scene animates on every frame unless motion is reduced.
            CompositionLocalProvider(LocalReduceMotionOverride provides true) { PoetryToolEntry(toolEnv(me)) }
        }
        tap("抄下这一句")
        rule.onAllNodesWithText("床前明月光", useUnmergedTree = true).onFirst().assertExists()
        // Copying records a PoemLine interaction for profile "me" with subject "7|1".
        assertTrue(AppLightInteractionStore.shared.contains(AppLightInteractionKind.PoemLine, "me", "7|1"))
        tap("做成句卡")
        // listFiles returns null when the directory does not exist, so the !! fails the test if
        // the card was never written; exactly one file is expected.
        assertEquals(1, File(RuntimeEnvironment.getApplication().cacheDir, "poetry_share").listFiles()!!.size)
    }

    @Test
    fun anUnreachableServerLeavesTheRetryNote() = runBlocking {
        // Set before the library is created, so its first and only fetch gets 503.
        status = 503
        val library = PoetryAppreciationLibrary(scope = scope)
        library.loadIfNeeded()
        assertNull(library.current)
        assertEquals("诗还在路上，稍后再试一次。", library.errorMessage)
    }
}
