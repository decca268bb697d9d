/*
 * Drives the season tab under Robolectric against SeasonStandIn's loopback server and checks five
 * user paths: swiping the scene to the next pentad, retrying a failed day and then opening its
 * almanac, the pentad card opening the lifestyle page, a saved note opening for editing, and the
 * date-choosing card. setUp starts the server and gets a signed-in session before it builds a
 * fresh SeasonViewModel, and tearDown stops the server. Every callback that leaves the tab appends
 * its argument or a fixed marker to opened, which the tests compare against. The expected values
 * are computed from SeasonCal at run time, so the tests hold on any date.
 */
package com.belnorel.app.feature.season

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import com.belnorel.app.core.LocalAppSession
import com.belnorel.app.core.session.AppSession
import com.belnorel.app.shared.LocalReduceMotionOverride
import java.time.Instant
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** S1–S5: the 岁时 tab as RootSeasonTab composes it, against the loopback season API. */
@RunWith(RobolectricTestRunner::class)
class SeasonTabTest {
    @get:Rule
    val rule = createComposeRule()
    private val standIn = SeasonStandIn()
    private lateinit var session: AppSession
    private lateinit var viewModel: SeasonViewModel
    /**
     * Holds what onOpenAlmanac and onOpenScheduleMemo receive, plus the "lifestyle" marker;
     * onOpenSeasonScheduleMemo and onCreateProfile do nothing, so they never add to it.
     */
    private val opened = mutableListOf<Any>()

    @Before
    fun setUp() {
        // start points SeasonRuntime's network and cache directory at this test's server before
        // the view model and the view exist.
        session = standIn.start()
        viewModel = SeasonViewModel()
    }

    @After
    fun tearDown() = standIn.stop()

    private fun show() {
        rule.setContent {
            CompositionLocalProvider(LocalAppSession provides session, LocalReduceMotionOverride provides true) {
                SeasonTabView(
                    viewModel = viewModel, profile = session.selectedProfile, isVisible = true,
                    onOpenAlmanac = { opened += it }, onOpenScheduleMemo = { opened += it },
                    onOpenSeasonLifestyle = { opened += "lifestyle" }, onOpenSeasonScheduleMemo = {}, onCreateProfile = {},
                )
            }
        }
        settle()
    }

    private fun settle() {
        // Each of the 20 rounds waits for Compose to idle and then sleeps 50 ms of real time,
        // which gives work on other threads (OkHttp answers handed back to the main thread) time
        // to land.
        repeat(20) { rule.waitForIdle(); Thread.sleep(50) }
    }

    /**
     * Passing false to fetchSemanticsNodes gives an empty list instead of a failure when there is
     * no root yet.
     */
    private fun has(text: String) =
        rule.onAllNodesWithText(text, substring = true, useUnmergedTree = true).fetchSemanticsNodes(false).isNotEmpty()

    /** The day is fetched off the main thread, so its answer is waited for (up to 20 s) rather than assumed settled. */
    private fun shows(vararg texts: String): Boolean {
        val deadline = System.nanoTime() + 20_000_000_000L
        while (System.nanoTime() < deadline) { if (texts.all(::has)) return true; rule.waitForIdle(); Thread.sleep(50) }
        // One last check after the deadline, so text that arrives during the final sleep still
        // counts.
        return texts.all(::has)
    }

    private fun tap(text: String) {
        rule.onAllNodesWithText(text, useUnmergedTree = true).onFirst().performScrollTo().performClick()
        settle()
    }

    private val today get() = SeasonCal.startOfDay(Instant.now())

    @Test
    fun sceneSwipeStepsToTheNextPentad() {
        show()
        // The pentad numbers below are flattened as term * 3 + hou, with hou counted from 0.
        val ctx = SeasonSolarTermCalendar.shared.context(today)
        val index = ctx.term.rawValue * 3 + ctx.houIndex
        // For example, the last pentad of the last term has index 71; (71 + 1) % 72 = 0 gives
        // pentad(0, 0), so the step wraps to the start of the year.
        val next = SeasonAlmanac.pentad((index + 1) % 72 / 3, (index + 1) % 3)
        assertTrue(has(SeasonAlmanac.pentad(ctx.term.rawValue, ctx.houIndex).name))
        // A right-to-left drag over 70% of the root's width in 200 ms, near the top of the root.
        rule.onRoot().performTouchInput { swipe(Offset(width * 0.8f, 120f), Offset(width * 0.1f, 130f), 200) }
        settle()
        // After the step the tab quotes the next pentad's name in 「」。 and offers 回到此刻.
        assertTrue(has("「${next.name}」。") && has("回到此刻"))
    }

    @Test
    fun dayDigestRetriesAFailedDayThenOpensTheAlmanac() {
        // A null day makes /huangli/day answer 500, so the first load of the digest fails.
        standIn.day = null
        show()
        assertTrue(shows("这一天的历书没取到。"))
        standIn.day = SeasonStandIn.RECORD
        tap("再试一次")
        // These strings come from RECORD: chongSha 冲马(甲午)煞南 gives 冲马, yiText gives 祭祀, and zhiShen
        // 青龙 is a bright spirit, hence 黄道日.
        assertTrue(shows("今天冲马", "祭祀", "黄道日"))
        tap("翻开这天整页")
        // onOpenAlmanac receives the selected day as its start-of-day instant, which here is
        // today.
        assertEquals(listOf<Any>(today), opened)
    }

    @Test
    fun pentadOneThingOpensLifestyleAtDoing() {
        show()
        tap("这五天一件事")
        assertEquals(listOf<Any>("lifestyle"), opened)
        assertEquals(SeasonLifestyleAnchor.Doing, viewModel.takePendingLifestyleAnchor())
    }

    @Test
    fun roadShowsASavedNoteAndOpensItForEditing() {
        // Three days ahead as a local date. Because startDate is written as that date at 09:00,
        // the note falls on the road the tab shows.
        val day = SeasonCal.addDays(today, 3).atZone(SeasonCal.zone).toLocalDate()
        standIn.notes = """[{"id":"n1","kind":"plan","title":"陪妈妈复查","allDay":true,"startDate":"${day}T09:00:00",
            "useLunar":false,"repeatRule":"once","reminderRule":"none","showCountdown":false,"showAge":false,
            "showOnHome":true,"yiSnapshot":"","jiSnapshot":""}]"""
        show()
        tap("陪妈妈复查")
        // single() also fails if any other callback fired during the tap.
        val memo = opened.single() as ScheduleMemoEntryContext
        assertEquals(ScheduleMemoEntryContext.Intent.editNote to "n1", memo.intent to memo.noteID)
    }

    @Test
    fun chooseADateCardOpensTheMemoDateChooser() {
        show()
        tap("挑个日子")
        val memo = opened.single() as ScheduleMemoEntryContext
        assertEquals(ScheduleMemoEntryContext.Intent.chooseDate to today, memo.intent to memo.date)
    }
}
