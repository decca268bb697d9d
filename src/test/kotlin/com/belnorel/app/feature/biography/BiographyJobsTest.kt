/*
 * Checks biography features through the real page, view model, Today wiring and intake views. Each
 * test talks to a BiographyStandIn server through a signed-in session. The page tests set content
 * under LocalAppSession and move the frame clock with until(), which steps 100 ms plus a short
 * real sleep until a condition holds. The server's request log, read through hits(), then shows
 * what was fetched or posted. Some tests drive BiographyViewModel directly inside runBlocking
 * instead of going through the page.
 */
package com.belnorel.app.feature.biography

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import com.belnorel.app.core.LocalAppSession
import com.belnorel.app.core.session.AppSession
import com.belnorel.app.core.stepUntil
import com.belnorel.app.feature.biography.archive.ProfileArchiveRepository
import com.belnorel.app.feature.today.biography.TodayBiographyPorts
import com.belnorel.app.shared.AppLightInteractionStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** B1, B2, T8 and R7 through the biography page, the Today card source and the intake. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, qualifiers = "w400dp-h900dp")
class BiographyJobsTest {
    @get:Rule
    val rule = createComposeRule()
    /**
     * One server for each test instance; setUp starts it and tearDown stops it.
     */
    private val standIn = BiographyStandIn()
    private lateinit var session: AppSession

    @Before
    fun setUp() {
        session = standIn.start()
        // The archive repository is app-wide; start each test without an earlier test's analysis.
        runBlocking { ProfileArchiveRepository.shared.clearCache() }
        // The ink scene animates forever, so the clock is driven by hand.
        rule.mainClock.autoAdvance = false
    }

    /** Advances the frame clock until [done] holds. */
    private fun until(done: () -> Boolean) = stepUntil(
        { "timed out; requests: " + standIn.requests.map { it.first.path } },
        { rule.mainClock.advanceTimeBy(100); Thread.sleep(5) },
        done,
    )

    @After
    fun tearDown() = standIn.stop()

    private val profile get() = session.profiles.value.first { !it.isPreview }

    /**
     * Substring match over unmerged nodes, true when at least one node matches.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text, substring = true, useUnmergedTree = true)
        .fetchSemanticsNodes().isNotEmpty()

    /** B1: a profile never unrolled opens on the journey; tapping through every beat lands in the hall. */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    fun unrollJourneyEndsInTheHall() {
        rule.setContent {
            CompositionLocalProvider(LocalAppSession provides session) { BiographyPageView(profile, {}, {}) }
        }
        // The book fetch shows the page has loaded before touches begin, and the extra 2 s lets
        // the opening settle.
        until { standIn.hits("GET", "/biography/book").isNotEmpty() }
        rule.mainClock.advanceTimeBy(2_000)
        // Up to 40 taps at the screen's centre, 700 ms apart. Once hasUnrolled turns true the
        // remaining rounds do nothing, so 40 only bounds the length of the journey.
        repeat(40) {
            if (!BiographyViewModel.hasUnrolled(profile.id)) {
                rule.onRoot().performTouchInput { click(center) }
                rule.mainClock.advanceTimeBy(700)
            }
        }
        assertTrue(BiographyViewModel.hasUnrolled(profile.id))
        until { shown("一棵向阳的树") }
    }

    /** B2: the hall shows the draft and the archive is fetched; a mark is posted to /biography/marks. */
    @Test
    fun hallLoadsArchiveAndPostsMarks() {
        // Marked as unrolled first so the page opens directly on the hall.
        BiographyViewModel.setUnrolled(profile.id)
        rule.setContent {
            CompositionLocalProvider(LocalAppSession provides session) { BiographyPageView(profile, {}, {}) }
        }
        until { shown("一棵向阳的树") }
        // Entering the hall fetches both of these archive reads.
        until { standIn.hits("GET", "/mingli/enbal").isNotEmpty() && standIn.hits("GET", "/mingli/geju").isNotEmpty() }

        // A separate view model, attached to the shared interaction store with its own
        // Default-dispatcher scope, loads the same profile so its claims can be marked directly.
        val viewModel = BiographyViewModel()
        viewModel.attach(AppLightInteractionStore.shared, CoroutineScope(Dispatchers.Default))
        runBlocking { viewModel.load(profile, session.userSession.value) }
        val claim = viewModel.allClaims().first()
        viewModel.setMark(BiographyMark.circle, claim, profile, session.userSession.value)
        // mark() returns the new mark immediately, before the server has seen the POST.
        assertEquals(BiographyMark.circle, viewModel.mark(claim, profile))
        // The POST arrives asynchronously, so the server log is polled.
        until { standIn.hits("POST", "/biography/marks").isNotEmpty() }
        // The body names the claim by its key and sends the mark by its name.
        val body = Json.parseToJsonElement(standIn.hits("POST", "/biography/marks").first().second).jsonObject
        assertEquals(claim.key, body["claimId"]!!.jsonPrimitive.content)
        assertEquals("circle", body["mark"]!!.jsonPrimitive.content)
    }

    /** B2: an archive load cancelled mid-fetch clears the loading flag, so the next load still fetches. */
    @Test
    fun cancelledArchiveLoadDoesNotBlockTheNext() {
        val viewModel = BiographyViewModel()
        runBlocking {
            // UNDISPATCHED runs loadArchive on this thread up to its first suspension, so the
            // cancellation lands mid-fetch rather than before the load starts.
            launch(start = CoroutineStart.UNDISPATCHED) {
                viewModel.loadArchive(profile, session.userSession.value, force = true)
            }.cancelAndJoin()
        }
        assertFalse("loading flag left set after cancellation", viewModel.isArchiveLoading)
        runBlocking { viewModel.loadArchive(profile, session.userSession.value, force = true) }
        assertTrue("later load returned early", viewModel.archive?.hasRemoteData == true)
    }

    /** T8: the Today card's source, installed by BiographyWiring, reads the draft from the server. */
    @Test
    fun todayCardSourceReadsTheDraft() {
        // install fills TodayBiographyPorts.source, which the assertions then read.
        BiographyWiring.install(ApplicationProvider.getApplicationContext())
        val card = runBlocking { TodayBiographyPorts.source.draft(profile, session.userSession.value!!) }!!
        assertEquals("一棵树", card.figure.measure)
        assertEquals("正午", card.birth.hourLight)
        // After draft() returns, cachedDraft gives back the same card.
        assertEquals(card, TodayBiographyPorts.source.cachedDraft(profile))
    }

    /** R7: the intake walks name, date, hour and place, then creates the profile with POST /profiles. */
    @Test
    fun intakeCreatesTheProfile() {
        var created = false
        rule.setContent {
            CompositionLocalProvider(LocalAppSession provides session) {
                // Only the last callback is observed: it sets created when the intake finishes.
                BiographyIntakeView("阿宁", false, {}, {}, {}, { created = true })
            }
        }
        // Picks the father role on the first step.
        rule.onAllNodesWithText("父亲", useUnmergedTree = true).onFirst().performClick()
        // Three Next taps, each followed by 600 ms, move from step 0 to step 3 and keep the
        // default date, hour and place.
        repeat(3) {
            rule.onAllNodesWithText("下一步", substring = true, useUnmergedTree = true).onFirst().performClick()
            rule.mainClock.advanceTimeBy(600)
        }
        rule.onAllNodesWithText("展开我的小传", useUnmergedTree = true).onFirst().performClick()
        until { created }
        // single() asserts exactly one POST /profiles. It sends the typed name, the role as
        // "father" and the default province.
        val body = Json.parseToJsonElement(standIn.hits("POST", "/profiles").single().second).jsonObject
        assertEquals("阿宁", body["name"]!!.jsonPrimitive.content)
        assertEquals("father", body["role"]!!.jsonPrimitive.content)
        assertEquals("北京", body["provinceName"]!!.jsonPrimitive.content)
    }
}
