/*
 * Opens NamingToolEntry against a local MockWebServer that answers login, compose, favorites and
 * history, while recording the bodies of compose and keep requests. The test reopens a past search
 * from the name book and runs it, then asks for a second batch and keeps a name. Because replies
 * arrive off the main thread and the page also waits on the main looper, until() advances both in
 * turn. Finally the recorded JSON bodies are checked: the form values, the batch numbers and the
 * excluded names.
 */
package com.belnorel.app.feature.tools.naming

import android.os.Looper
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.belnorel.app.core.LocalAppSession
import com.belnorel.app.core.installTestPreferences
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.signedInSession
import com.belnorel.app.core.stepUntil
import com.belnorel.app.feature.season.SeasonViewModel
import com.belnorel.app.shared.LocalReduceMotionOverride
import com.belnorel.app.shell.toolpage.ToolPageEnv
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** X8 through the tool entry: a search reopened from the name book is sent, a second batch excludes the names shown, a name is kept. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, qualifiers = "w400dp-h3000dp")
class NamingComposeTest {
    @get:Rule
    val rule = createComposeRule()
    private val server = MockWebServer()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Bodies of POST /naming/compose in arrival order; copy-on-write because the server thread
     * appends while the test reads.
     */
    private val composed = CopyOnWriteArrayList<String>()
    private val kept = CopyOnWriteArrayList<String>()

    @After
    fun tearDown() {
        scope.cancel()
        // The scope is cancelled first, then the property is cleared and the server stopped.
        System.clearProperty("lingqi.apiRoot")
        server.shutdown()
    }

    private fun tap(text: String) {
        // Unmerged tree so text inside merged buttons is found. performScrollTo fails for a node
        // outside any scroll container, and runCatching lets the click go ahead in that case.
        val node = rule.onAllNodesWithText(text, useUnmergedTree = true).onFirst()
        runCatching { node.performScrollTo() }
        node.performClick()
        rule.waitForIdle()
    }

    /** The page holds the first names for a moment on the main looper, so its clock is moved along too; the
     *  replies come back off the main thread, so real time passes as well (up to 20 s on a loaded machine). */
    private fun until(done: () -> Boolean) = stepUntil({ "condition not reached" }, {
        // Each step moves the main looper on by 100 ms, gives the server thread 25 ms of real
        // time, then lets Compose settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(25)
        rule.waitForIdle()
    }, done)

    private fun shown(text: String) =
        rule.onAllNodesWithText(text, substring = true, useUnmergedTree = true).fetchSemanticsNodes(false).isNotEmpty()

    @Test
    fun seekMoreAndKeepANameThroughTheEntry() {
        installTestPreferences()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // The body is read for every request, before routing, so it can be stored along
                // with compose and favorite calls.
                val body = request.body.readUtf8()
                val data = when (request.path.orEmpty().substringBefore('?').removePrefix("/api") to request.method) {
                    "/user/anonymous/login" to "POST" -> """{"token":"t1","identityId":"anon_1","identityType":"android_anonymous"}"""
                    "/naming/compose" to "POST" -> { composed += body; compose("林清", "林澈") }
                    "/naming/favorites" to "POST" -> { kept += body; """{"id":"f1","createdAt":"2024-03-01T12:00:00Z","result":{"name":"林清","pinyin":"lin"}}""" }
                    "/naming/history" to "GET" -> HISTORY
                    "/naming/favorites" to "GET" -> "[]"
                    else -> return MockResponse().setResponseCode(404)
                }
                // Every routed reply is wrapped in the {"code":200,"message":"ok","data":…}
                // envelope.
                return MockResponse().setBody("""{"code":200,"message":"ok","data":$data}""")
            }
        }
        server.start()
        System.setProperty("lingqi.apiRoot", server.url("/api").toString())
        // Created only after the server is started and the property is set.
        val session = signedInSession(scope)
        val env = ToolPageEnv(
            HomeProfile.sample, SeasonViewModel(), Color.Red, onDismiss = {}, onCreateProfile = {}, onOpenRelatedTool = {},
            onOpenProfileBiography = {}, onOpenAlmanac = {}, onOpenScheduleMemo = {}, onOpenFamilyArchive = {}, onOpenMindTrace = {},
            isProfilePickerPresented = false, onToggleProfilePicker = {}, scheduleMemoEntryContext = null, dreamEntryRecordID = null,
            poetryStartAllIndex = null, todayReferenceInitialTrendDate = null,
        )
        rule.setContent {
            CompositionLocalProvider(LocalAppSession provides session, LocalReduceMotionOverride provides true) { NamingToolEntry(env) }
        }
        rule.waitForIdle()
        // An earlier search reopened from the name book fills the form: surname, birth and place.
        tap("名字簿")
        // The history entry lists its results joined with two spaces.
        until { shown("林清  林澈") }
        tap("林清  林澈")
        // The birth wheel shows the rows around the chosen year, not only the chosen one.
        rule.onNodeWithText("2023年", useUnmergedTree = true).assertIsDisplayed()
        tap("寻名")
        until { shown("再看一批") }
        tap("再看一批")
        // Waiting on the recorded count, not on the screen, confirms the second request was sent.
        until { composed.size == 2 }

        val first = Json.parseToJsonElement(composed[0]).jsonObject
        assertEquals("林", first["surname"]!!.jsonPrimitive.content)
        // birthTime is the history's birthDate with the "T" replaced by a space, checked to the
        // minute.
        assertTrue(first["birthTime"]!!.jsonPrimitive.content.startsWith("2024-03-01 12:00"))
        assertEquals("9", first["count"]!!.jsonPrimitive.content)
        assertEquals("0", first["batch"]!!.jsonPrimitive.content)
        val second = Json.parseToJsonElement(composed[1]).jsonObject
        assertEquals("1", second["batch"]!!.jsonPrimitive.content)
        // The second batch excludes both names shown in the first batch, in the order they were
        // shown.
        assertEquals(listOf("林清", "林澈"), second["excludedNames"]!!.jsonArray.map { it.jsonPrimitive.content })

        tap("收下")
        until { shown("已收") }
        // The favorite request carries the surname from the reopened search.
        assertEquals("林", Json.parseToJsonElement(kept.single()).jsonObject["surname"]!!.jsonPrimitive.content)
    }

    private companion object {
        const val HISTORY = """[{"id":"h1","createdAt":"2024-03-02T08:00:00Z","surname":"林","gender":1,"birthDate":"2024-03-01T12:00:00",
            "province":"北京","city":"北京","useSolarTime":false,"results":[{"name":"林清"},{"name":"林澈"}]}]"""
    }

    /**
     * Every compose reply holds the same names; the given name is each name with its first
     * character, the surname, dropped.
     */
    private fun compose(vararg names: String) = """{"version":"1","seed":1,"batch":0,
        "child":{"surname":"林","gender":1,"dayMaster":"甲"},"opening":{"line":"春分前后","sub":"林家"},"copy":{},
        "names":[${names.joinToString(",") { name(it) }}]}"""

    private fun name(name: String) = """{"name":"$name","given":"${name.drop(1)}","pinyin":"lin","tones":[2,1],"kind":"poem",
        "quote":{"id":"q-$name","lane":"shi","laneLabel":"诗","work":"诗经","text":"$name","highlight":[1]},
        "plain":"","why":"","chars":[],"tags":[],"detail":{"name":"$name"}}"""
}
