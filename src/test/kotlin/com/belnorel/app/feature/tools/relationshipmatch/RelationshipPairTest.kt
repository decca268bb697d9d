/*
 * Tests the relationship pair feature at two levels: the view model with its store called
 * directly, and the tool entry composed with a signed-in session. A MockWebServer shared by the
 * whole class answers anonymous login, the profile list, the pair endpoint and the demo endpoint.
 * It records every request so the tests can inspect query parameters and headers. The pairStatus
 * and profiles fields change what the dispatcher returns, and they must be set before the model or
 * entry makes its first request. setUp installs a fresh dispatcher that reads those fields and
 * points lingqi.apiRoot at the server's /api path. tearDown cancels the scope but leaves the
 * server running until the class ends.
 */
package com.belnorel.app.feature.tools.relationshipmatch

import android.app.Application
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.belnorel.app.core.LocalAppSession
import com.belnorel.app.core.installTestPreferences
import com.belnorel.app.core.signedInSession
import com.belnorel.app.feature.tools.poetry.toolEnv
import com.belnorel.app.shared.LocalReduceMotionOverride
import com.belnorel.app.core.model.HomeProfile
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
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** X10: the pair chart of two profiles and the demo, against a loopback stand-in of the /relationship-match endpoints. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RelationshipPairTest {
    @get:Rule
    val rule = createComposeRule()
    /**
     * Passed to every store as its fetch scope and cancelled in tearDown.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * The view-model tests pass this session directly, so they make no login or profile request
     * and only pair calls are recorded.
     */
    private val session = UserSession("tok", "u-1", "Apple", null, false)
    /**
     * Requests are appended on the server's dispatch thread while the test thread reads them, so a
     * copy-on-write list avoids concurrent modification.
     */
    private val requests = java.util.concurrent.CopyOnWriteArrayList<RecordedRequest>()
    /**
     * Any value other than 200 is returned as the status of /pair only; the demo endpoint ignores
     * it.
     */
    private var pairStatus = 200
    /**
     * Each entry is ((id to name) to birth time) and is served by /api/profiles. A test that trims
     * this to one entry leaves the signed-in profile without a partner.
     */
    private var profiles = listOf("p1" to "林一" to "1990-03-05 08:00:00", "p2" to "周兰" to "1962-11-20 14:00:00")
    /**
     * The birth times here have no seconds, and that exact string is what the first test expects
     * as birthTimeA.
     */
    private val me = HomeProfile("p1", "林一", "林", "", "", "甲", "", "", emptyList(), 1, "1990-03-05 08:00")
    private val mom = HomeProfile("p2", "周兰", "周", "", "", "丙", "", "", emptyList(), 0, "1962-11-20 14:00")

    @Before
    fun setUp() {
        installTestPreferences()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests += request
                // Matching on the path without its query recognises the pair call whatever
                // parameters it carries. "/pair" and "/pair/demo" are separate keys, so the demo
                // is never affected by pairStatus.
                return when (request.path!!.substringBefore('?')) {
                    "/api/user/anonymous/login" -> MockResponse().setBody("""{"code":200,"data":{"token":"t1","identityId":"anon_1","identityType":"android_anonymous"}}""")
                    "/api/profiles" -> MockResponse().setBody(profiles.joinToString(",", "{\"code\":200,\"data\":[", "]}") { (idName, birth) ->
                        "{\"id\":\"${idName.first}\",\"name\":\"${idName.second}\",\"gender\":1,\"birthTime\":\"$birth\"}"
                    })
                    "/api/relationship-match/pair" ->
                        if (pairStatus != 200) MockResponse().setResponseCode(pairStatus)
                        else MockResponse().setBody("""{"code":200,"data":${book(false)}}""")
                    "/api/relationship-match/pair/demo" -> MockResponse().setBody("""{"code":200,"data":${book(true)}}""")
                    else -> MockResponse().setResponseCode(404)
                }
            }
        }
        // The client builds endpoint paths under this root, which already ends in /api.
        System.setProperty("lingqi.apiRoot", server.url("/api").toString())
    }

    @After
    fun tearDown() {
        // The server is not shut down here; the companion stops it after the last test.
        scope.cancel()
        System.clearProperty("lingqi.apiRoot")
    }

    /**
     * A fresh model and store for each call, so state from one model never leaks into another
     * within a test.
     */
    private fun model() = RelationshipPairViewModel(RelationshipPairStore(fetchScope = scope))

    @Test
    fun pairsTheProfileWithAFamilyMember() {
        val model = model()
        // With only two profiles and one of them being the subject, the partner resolves to p2, as
        // asserted next.
        model.resolvePartner(me, listOf(me, mom))
        assertEquals("p2", model.partner.value?.id)
        runBlocking { model.load(me, session) }

        assertEquals(RelationshipPairViewModel.Mode.Pair, model.mode.value)
        assertEquals(RelationshipPairViewModel.Phase.Loaded, model.phase.value)
        assertEquals("林一 × 周兰", model.book.value!!.let { "${it.a.name} × ${it.b.name}" })
        // single() also proves that load made exactly one request, the pair call.
        val url = requests.single().requestUrl!!
        assertEquals("1990-03-05 08:00", url.queryParameter("birthTimeA"))
        assertEquals("周兰", url.queryParameter("nameB"))
        // The inferred "general" relation is not sent.
        assertNull(url.queryParameter("relation"))
    }

    @Test
    fun failedPairShowsTheErrorAndTheDemoNeedsNoPartner() {
        pairStatus = 500
        val model = model()
        model.resolvePartner(me, listOf(me, mom))
        // The 500 from /pair moves the model to a Failed phase and leaves no book.
        runBlocking { model.load(me, session) }
        assertTrue(model.phase.value is RelationshipPairViewModel.Phase.Failed)
        assertNull(model.book.value)

        // Alone, the page is empty and asks nothing; asking for the demo fetches it without a session.
        val alone = model()
        // The list holds only the subject, so no partner resolves and load later settles on
        // Mode.Empty without a request.
        alone.resolvePartner(me, listOf(me))
        // Clears the failed pair request from the first model, so the emptiness check and single()
        // below see only this model's traffic.
        requests.clear()
        runBlocking { alone.load(me, session) }
        assertEquals(RelationshipPairViewModel.Mode.Empty, alone.mode.value)
        assertTrue(requests.isEmpty())
        // Switching to the demo lets the next load fetch /pair/demo even though there is no
        // partner.
        alone.showDemo()
        runBlocking { alone.load(me, session) }
        assertEquals(RelationshipPairViewModel.Mode.Demo, alone.mode.value)
        assertTrue(alone.book.value!!.isDemo)
        // The demo request is sent without an Authorization header even though a session was
        // passed to load.
        assertNull(requests.single().getHeader("Authorization"))
    }

    /** The tool entry as CoreToolPage composes it, for the first profile the session signs in with. */
    private fun openEntry() {
        // Signs in against the class server, so the profiles field must already hold the intended
        // list when this runs.
        val session = signedInSession(scope)
        val me = session.profiles.value.first { it.id == "p1" }
        rule.setContent {
            // The pair scene animates on every frame unless motion is reduced.
            CompositionLocalProvider(LocalAppSession provides session, LocalReduceMotionOverride provides true) {
                // toolEnv supplies navigation callbacks that do nothing, so only the entry's own
                // content is exercised.
                RelationshipMatchToolEntry(toolEnv(me))
            }
        }
    }

    /**
     * Substring matching lets the wait succeed when the text is only part of a larger label.
     */
    private fun waitFor(text: String) = rule.waitUntil(20_000) {
        rule.onAllNodesWithText(text, substring = true, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun theToolEntryDrawsThePairChart() {
        openEntry()
        waitFor("两个人挨得近")
        // The "?" excludes /pair/demo, and last() takes the newest pair call in case the entry
        // asked more than once.
        assertEquals("周兰", requests.last { it.path!!.startsWith("/api/relationship-match/pair?") }.requestUrl!!.queryParameter("nameB"))
    }

    @Test
    fun aProfileAloneOpensTheDemoFromItsPreviewCard() {
        // With a single profile the entry has no partner and shows the preview card with the demo
        // link.
        profiles = profiles.take(1)
        openEntry()
        waitFor("看完整示例")
        rule.onAllNodesWithText("看完整示例", useUnmergedTree = true).onFirst().performScrollTo().performClick()
        // The entry has fetched the demo and shows its text once this appears.
        waitFor("这是两份示例档案")
    }

    /**
     * A minimal person with empty lists, enough for the book to parse and render.
     */
    private fun person(name: String) = """{"name":"$name","gender":1,"bazi":"甲子 乙丑 丙寅 丁卯","dayMaster":"丙","element":"火",
        "measure":"盏","objectName":"灯","traits":[],"dayBranch":"寅","level":"中和","levelPlain":"平","remedyElement":"水",
        "elements":[],"supports":[]}"""

    /**
     * The demo flag swaps both names and sets isDemo. head.headline is the text the entry test
     * waits for, and relation id "general" is the relation the first test expects not to be sent.
     */
    private fun book(demo: Boolean) = """{"version":"r4","anchor":"2026-12-16","pairKey":"k","isDemo":$demo,
        "a":${person(if (demo) "甲" else "林一")},"b":${person(if (demo) "乙" else "周兰")},
        "scene":{"closeness":0.6,"tone":"close","bridge":true,"gorge":false,"fog":false,"elements":[],"lacking":"水"},
        "head":{"toneWord":"近","headline":"两个人挨得近","plain":"","sub":"","pro":""},
        "relation":{"id":"general","label":"一般","tag":"","sentence":"","options":[]},
        "lines":[],"give":{"title":"","items":[]},"snags":[],"why":[],"notes":[],"copy":{}}"""

    /**
     * Shared by every test in the class: later tests only replace its dispatcher.
     */
    companion object {
        // One server for the class: the shared stores the tool entry uses keep the apiRoot of their first request.
        private val server = MockWebServer().apply { start() }

        @JvmStatic @AfterClass
        fun stopServer() = server.shutdown()
    }
}
