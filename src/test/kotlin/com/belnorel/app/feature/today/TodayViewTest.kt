/*
 * Composes TodayView under Robolectric against a fresh TodayStandIn per test, with every callback
 * appending a marker or its argument to opened. Time is driven by hand: step moves the Compose
 * main clock and idles Robolectric's main looper by 50 ms each, settle repeats step, and waitFor
 * steps until a condition holds. show must run first in each test, since it creates the server and
 * the session. tearDown restores TodayCal.clock to the system clock, because one test pins it to
 * the morning. The visible state lets a test hide and re-show the tab.
 */
package com.belnorel.app.feature.today

import android.os.Looper
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import com.belnorel.app.core.LocalAppSession
import com.belnorel.app.core.memory.TodayFirstVisitStage
import com.belnorel.app.core.prefs.AppPreferences
import com.belnorel.app.core.session.AppSession
import com.belnorel.app.core.stepUntil
import com.belnorel.app.design.LocalReduceMotion
import com.belnorel.app.feature.season.SeasonSolarTerm
import com.belnorel.app.feature.today.model.HomeToolRoute
import com.belnorel.app.feature.today.model.TodayPhenology
import com.belnorel.app.feature.today.model.TodayPlace
import com.belnorel.app.feature.today.support.TodayCal
import com.belnorel.app.feature.today.wendao.WenDaoEpisode
import com.belnorel.app.feature.today.wendao.WenDaoHomeContent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** T1–T9: the 今日 tab as RootTodayTab composes it, against the loopback server. */
@RunWith(RobolectricTestRunner::class)
class TodayViewTest {
    @get:Rule
    val rule = createComposeRule()
    /**
     * Null until show runs, so tearDown stops a server only if one was started.
     */
    private var standIn: TodayStandIn? = null
    private lateinit var session: AppSession
    private val opened = mutableListOf<Any>()
    /**
     * Read inside setContent, so changing it recomposes TodayView with the new isVisible.
     */
    private val visible = mutableStateOf(true)

    @After
    fun tearDown() {
        TodayCal.clock = { java.time.Instant.now() }
        standIn?.stop()
    }

    /**
     * The courtyard scene runs a frame loop for good unless motion is reduced; with [moving] it runs, and frames
     * advance only when asked.
     */
    private fun show(profiles: String = TodayStandIn.PROFILE, refresh: () -> Boolean = { true }, moving: Boolean = false) {
        standIn = TodayStandIn(profiles)
        session = standIn!!.start()
        // When moving, auto-advance is off and reduced motion is off. The scene's frame loop would
        // otherwise keep the clock busy, so frames move only through step.
        rule.mainClock.autoAdvance = !moving
        rule.setContent {
            CompositionLocalProvider(LocalAppSession provides session, LocalReduceMotion provides !moving) {
                val content = WenDaoHomeContent.sample
                TodayView(
                    selectedProfile = session.selectedProfile,
                    profileCount = session.profiles.value.count { !it.isPreview },
                    selectedRecommendation = content.lead,
                    wenDaoContent = content,
                    onRefreshRecommendations = refresh,
                    currentPodcastEpisode = null,
                    isPodcastPlaying = false,
                    isVisible = visible.value,
                    embedded = false,
                    onOpenTool = { opened += it },
                    onOpenProfileArchive = { opened += "archive" },
                    onOpenBiographyChapter = { opened += "biography" },
                    onOpenFamilyArchive = { opened += "family" },
                    onOpenSeasonTab = { opened += "season" },
                    onOpenScheduleMemo = { opened += it },
                    onOpenPoetry = { opened += "poetry:$it" },
                    onCreateProfile = { opened += "create" },
                    onPlayEpisode = { e: WenDaoEpisode -> opened += e },
                    onPresentPlayer = { opened += "player" },
                )
            }
        }
        settle()
    }

    /** Lets the page's timed steps (typing, fades) run their course. */
    private fun settle(ms: Long = 1_000) {
        // Steps in 50 ms units and rounds up: 1000 ms gives 20 steps, and 120 ms gives 3 steps
        // (150 ms).
        var left = ms
        while (left > 0) {
            step()
            left -= 50
        }
    }

    private fun step() {
        rule.mainClock.advanceTimeBy(50)
        // The looper is idled by the same amount, so Handler posts, such as a delayed tool
        // opening, progress along with Compose frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }

    /** Steps the page's clock until [done] holds; fails after 20 s of real time. */
    private fun waitFor(what: String, done: () -> Boolean) = stepUntil({ "timed out waiting for $what" }, ::step, done)

    private fun tap(text: String) {
        val node = rule.onAllNodesWithText(text, useUnmergedTree = true).onFirst()
        // Only the page column scrolls; sheets and pickers are already in view.
        try { node.performScrollTo() } catch (_: AssertionError) {}
        node.performClick()
        settle()
    }

    private fun has(text: String) =
        rule.onAllNodesWithText(text, substring = true, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun sceneNamesTodaysTermAndARoomOpensItsTool() {
        // Room tags answer only while the scene moves.
        show(moving = true)
        // The label is computed from TodayCal.now(), the same clock the page uses, as "term ·
        // hou".
        val phenology = TodayPhenology.make(TodayCal.zoned(TodayCal.now()))
        assertTrue(has(phenology.termName + " · " + phenology.houLabel))
        // Room tags carry the place id, here the chamber's.
        rule.onNodeWithTag("today_tag_${TodayPlace.Chamber.id}", useUnmergedTree = true).performClick()
        waitFor("the room sheet") { has(HomeToolRoute.DreamJournal.title) }
        tap(HomeToolRoute.DreamJournal.title)
        // The sheet closes first and opens the tool 250 ms later.
        waitFor("the tool") { opened.isNotEmpty() }
        // Only the dream journal route was opened, with no extra markers.
        assertEquals(listOf<Any>(HomeToolRoute.DreamJournal), opened)
    }

    @Test
    fun pickedSeasonSkinIsKeptInThePreferences() {
        show()
        rule.onNodeWithTag("today_skin_pill", useUnmergedTree = true).performClick()
        waitFor("the skin picker") { has("给院子换身衣裳") }
        val today = TodayPhenology.make(TodayCal.zoned(TodayCal.now())).termName
        // The first term that isn't today's, so the tap is a real change of skin.
        val pick = SeasonSolarTerm.entries.first { it.termName != today }
        tap(pick.termName)
        // The pick is stored as the term's rawValue under "today.seasonSkin".
        assertEquals(pick.rawValue, AppPreferences.shared.integer("today.seasonSkin"))
        assertTrue(has(pick.termName + "的样子"))
    }

    @Test
    fun firstVisitGoesFromGreetingThroughTheDialToTheLamp() {
        // An empty profile list is what makes the first visit start at the greeting.
        show(profiles = "[]")
        assertEquals(TodayFirstVisitStage.greeting, TodayFirstVisitMemory.stage)
        // Three bubble taps walk the greeting through to the dial.
        repeat(3) {
            rule.onNodeWithTag("today_bubble", useUnmergedTree = true).performClick()
            settle()
        }
        assertEquals(TodayFirstVisitStage.dial, TodayFirstVisitMemory.stage)
        // The dial turned to 高 is the mood that the lamp then names. The dial ticks on the value it was last drawn
        // with, so a second touch at 高 is what counts as the move.
        tap("高")
        tap("高")
        tap("就是这样，好心情")
        assertEquals(TodayFirstVisitStage.invited, TodayFirstVisitMemory.stage)
        // 高 is stored as level 5 under today's day key. The plain choice in the next test gives 3.
        assertEquals(5, TodayFirstVisitMemory.dialLevel(TodayCal.dayKey(TodayCal.now())))
        assertTrue(has("亮堂堂的一天"))
    }

    @Test
    fun returningUserDialsTodaysMood() {
        show()
        // With a saved profile, the first visit is already done.
        assertEquals(TodayFirstVisitStage.done, TodayFirstVisitMemory.stage)
        tap("就这样，平常心")
        assertEquals(3, TodayFirstVisitMemory.dialLevel(TodayCal.dayKey(TodayCal.now())))
    }

    @Test
    fun oneThingCardActsAndStampsItsSealOnReturn() {
        // At ten in the morning the front card has an action (the feeling card is an evening one).
        val morning = TodayCal.zoned(TodayCal.now()).withHour(10).withMinute(0).toInstant()
        // Pinned to 10:00 today; tearDown puts the system clock back.
        TodayCal.clock = { morning }
        show()
        val card = { rule.onNodeWithTag("today_one_thing", useUnmergedTree = true) }
        // Joins the text of every node under the card, so a change in the string means the deck
        // moved.
        val words = { rule.onAllNodes(hasAnyAncestor(hasTestTag("today_one_thing")), useUnmergedTree = true).fetchSemanticsNodes().joinToString { it.config.getOrNull(SemanticsProperties.Text).toString() } }
        card().performScrollTo()
        val first = words()
        // A swipe steps the deck and is no tap.
        card().performTouchInput { swipeLeft() }
        waitFor("the next card") { words() != first }
        // The message shows what was opened if the swipe counted as a tap.
        assertTrue(opened.toString(), opened.isEmpty())
        card().performTouchInput { swipeRight() }
        waitFor("the first card again") { words() == first }
        card().performClick()
        waitFor("the card's page") { opened.isNotEmpty() }
        // Coming back to the tab completes the card: its receipt and seal.
        visible.value = false
        settle()
        visible.value = true
        // Seals are read under p1, the id of the only profile the server returns.
        waitFor("the seal") { TodayOneThingStore.sealsToday("p1").isNotEmpty() }
    }

    @Test
    fun referenceCardShowsTodaysBookAndOpensTheReference() {
        show()
        // The headline comes from DAY_BOOK, which the server answers at /api/fortune/day.
        waitFor("today's day book") { has("今天宜慢") }
        tap("今天宜慢")
        assertEquals(listOf<Any>(HomeToolRoute.TodayReference), opened)
    }

    @Test
    fun biographyCardOpensTheBiography() {
        show()
        tap("翻开小传")
        assertTrue(opened.toString(), opened.contains("biography"))
    }

    @Test
    fun listeningShelfPlaysAnEpisodeAndShuffles() {
        // A refresh that returns false is what leads to the 暂时没有更多内容 text.
        show(refresh = { false })
        val episode = WenDaoHomeContent.sample.recommendations[1]
        tap(episode.title)
        // onPlayEpisode appends the episode object itself.
        assertTrue(opened.contains(episode))
        tap("换一换")
        assertTrue(has("暂时没有更多内容"))
    }
}
