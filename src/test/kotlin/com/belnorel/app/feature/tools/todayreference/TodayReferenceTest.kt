/*
 * Tests the today reference feature in two ways: through TodayReferenceViewModel with a store
 * built in the test, and through the composed tool entry with a signed-in session and the
 * installed shared store. A class-wide MockWebServer answers anonymous login, a two-profile list
 * and /api/fortune/day. It chooses the day book by the birthTime query parameter, giving each
 * known birth time its own headline and every other birth time a 500. setUp replaces the
 * dispatcher and sets lingqi.apiRoot, and tearDown cancels the scope and clears the property. The
 * server itself lives until the class ends.
 */
package com.belnorel.app.feature.tools.todayreference

import android.app.Application
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import com.belnorel.app.core.LocalAppSession
import com.belnorel.app.core.installTestPreferences
import com.belnorel.app.core.signedInSession
import com.belnorel.app.feature.tools.poetry.toolEnv
import com.belnorel.app.shared.LocalReduceMotionOverride
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.design.LocalReduceMotion
import com.belnorel.app.core.network.AppNetworkClient
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.feature.mindtrace.CoreDayBookRemote
import com.belnorel.app.feature.mindtrace.data.MoodJournalStore
import com.belnorel.app.feature.today.reference.TodayReferenceDayBookStore
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** X13: today's day book and the family members' books from a loopback /fortune/day stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TodayReferenceTest {
    @get:Rule
    val rule = createComposeRule()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * The view-model tests pass this session directly, so those tests do not sign in.
     */
    private val session = UserSession("t.t.t", "u1", "android_anonymous", null, false)

    /**
     * The id doubles as the profile name, and its first character fills the next field.
     */
    private fun profile(id: String, birth: String?) =
        HomeProfile(id, id, id.take(1), "", "", "甲", "", "", emptyList(), 1, birth)

    /**
     * Only the headline differs between books. The family row the entry test waits for joins the
     * profile name with this toneWord.
     */
    private fun book(headline: String) = """{"version":"1","bazi":"甲子","anchor":"2026-12-16",
        "person":{"dayMaster":"甲","element":"木","measure":"","objectName":"","level":"","levelPlain":"","remedyElement":"水","remedyRole":""},
        "day":{"date":"2026-12-16","weekday":"周三","lunarText":"十一月初七","ganZhi":"甲子","gan":"甲","zhi":"子","ganElement":"木",
        "zhiElement":"水","weather":"clear","weatherWord":"晴","role":"","tone":"good","toneWord":"顺","intensity":0.5,
        "flags":{"yongShen":false,"xiShen":false,"jiShen":false,"chongRiZhi":false,"xingRiZhi":false,"heRiZhi":false,"tianYi":false},
        "headline":"$headline","sub":"","story":["一"],"notes":[],"hours":[]},"week":[]}"""

    @Before
    fun setUp() {
        installTestPreferences()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Null when the request has no birthTime, which falls through to the 500 branch.
                val birth = request.requestUrl?.queryParameter("birthTime")
                // Every success body is wrapped in this code/data envelope through format.
                val api = "{\"code\":200,\"data\":%s}"
                return when {
                    request.requestUrl?.encodedPath == "/api/user/anonymous/login" ->
                        MockResponse().setBody(api.format("{\"token\":\"t1\",\"identityId\":\"a1\",\"identityType\":\"android_anonymous\"}"))
                    request.requestUrl?.encodedPath == "/api/profiles" -> MockResponse().setBody(api.format(
                        "[{\"id\":\"me\",\"name\":\"林一\",\"birthTime\":\"1990-01-01 08:00:00\"}," +
                            "{\"id\":\"mother\",\"name\":\"周兰\",\"birthTime\":\"1962-05-05 09:00:00\"}]",
                    ))
                    // Paths are checked before birth times, so the birthTime branches below apply
                    // only to /api/fortune/day.
                    request.requestUrl?.encodedPath != "/api/fortune/day" -> MockResponse().setResponseCode(404)
                    birth == "1990-01-01 08:00:00" -> MockResponse().setBody(book("今天宜慢"))
                    birth == "1962-05-05 09:00:00" -> MockResponse().setBody(book("母亲的今天"))
                    else -> MockResponse().setResponseCode(500)
                }
            }
        }
        // Clients build endpoint paths under this root, which already ends in /api.
        System.setProperty("lingqi.apiRoot", server.url("/api").toString())
    }

    @After
    fun tearDown() {
        scope.cancel()
        System.clearProperty("lingqi.apiRoot")
    }

    /**
     * The store takes factories for its remote and mood store. The remote's session lambda always
     * returns the fixed session, and the client reads the root set in setUp.
     */
    private fun viewModel() = TodayReferenceViewModel(
        TodayReferenceDayBookStore(remote = { CoreDayBookRemote(AppNetworkClient()) { session } }, moodStore = { MoodJournalStore() }),
    )

    @Test
    fun loadsTodaysBookAndTheFamilyMembersThatAnswer() = runBlocking {
        val vm = viewModel()
        val me = profile("me", "1990-01-01 08:00:00")
        // runBlocking waits for load, so phase and book are settled when they are read.
        vm.load(me, session)
        assertEquals(TodayReferenceViewModel.Phase.Loaded, vm.phase)
        assertEquals("今天宜慢", vm.book?.day?.headline)
        // The mother answers, the uncle's request fails and is skipped, the one without a birth time is never asked.
        val mother = profile("mother", "1962-05-05 09:00:00")
        // The subject appears in the list but is not in the result, the uncle's 500 is skipped,
        // and the profile with a null birth time is never requested.
        vm.loadFamily(me, listOf(me, mother, profile("uncle", "1970-01-01 00:00:00"), profile("baby", null)), session)
        assertEquals(listOf("mother"), vm.family.map { it.id })
        // single() also confirms the mother is the only family entry.
        assertEquals("母亲的今天", vm.family.single().book.day.headline)
    }

    @Test
    fun theToolEntryShowsTodaysBookAndTheMothersBook() {
        val session = signedInSession(scope)
        val me = session.profiles.value.first { it.id == "me" }
        // As the app wires it at start (MindTraceWiring): the day book store asks with the live session.
        TodayReferenceDayBookStore.install(RuntimeEnvironment.getApplication().cacheDir) {
            CoreDayBookRemote(AppNetworkClient()) { session.userSession.value }
        }
        rule.setContent {
            // The drawn weather and the snow animate on every frame unless motion is reduced.
            CompositionLocalProvider(
                LocalAppSession provides session, LocalReduceMotionOverride provides true, LocalReduceMotion provides true,
            ) {
                TodayReferenceToolEntry(toolEnv(me))
            }
        }
        // Waits for each text in turn, up to 20 seconds each: the subject's headline, the mother's
        // row and the mother's headline.
        for (text in listOf("今天宜慢", "周兰 · 顺", "母亲的今天")) {
            rule.waitUntil(20_000) { rule.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        }
    }

    @Test
    fun aProfileWithoutBirthTimeFailsWithTheBirthTimeNote() = runBlocking {
        val vm = viewModel()
        vm.load(profile("nobirth", null), session)
        // A profile without a birth time settles on Failed with the birth-time note, which is
        // compared by value.
        assertEquals(TodayReferenceViewModel.Phase.Failed("这份档案还没有生辰，补上就能看今天。"), vm.phase)
    }

    /**
     * Shared by every test in the class: each setUp only replaces its dispatcher.
     */
    companion object {
        // One server for the class: the shared stores the tool entry uses keep the apiRoot of their first request.
        private val server = MockWebServer().apply { start() }

        @JvmStatic @AfterClass
        fun stopServer() = server.shutdown()
    }
}
