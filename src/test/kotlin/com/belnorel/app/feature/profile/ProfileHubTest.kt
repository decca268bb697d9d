package com.belnorel.app.feature.profile

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import com.belnorel.app.core.LocalAppSession
import com.belnorel.app.core.session.AppSession
import com.belnorel.app.feature.ask.AskCardCatalog
import com.belnorel.app.feature.ask.AskReadHistory
import com.belnorel.app.feature.today.model.HomeToolRoute
import com.belnorel.app.shared.AppActionMenuLayer
import com.belnorel.app.shared.AppPresentationPortal
import com.belnorel.app.shared.AppPresentationPortalHost
import com.belnorel.app.shared.LocalAppPresentationPortal
import com.belnorel.app.shared.LocalReduceMotionOverride
import java.time.Instant
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** R1–R5 through the 我的 hub as RootProfileTab composes it, over a family of three. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class ProfileHubTest {
    @get:Rule
    val rule = createComposeRule()
    private val standIn = ProfileStandIn()
    private lateinit var session: AppSession
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val message = mutableStateOf<String?>(null)
    private val opened = mutableListOf<HomeToolRoute>()
    private var addOpened = false

    @Before
    fun setUp() {
        standIn.profiles += ProfileStandIn.profile("p1", "林一", "self")
        standIn.profiles += ProfileStandIn.profile("p2", "林二", "father")
        standIn.profiles += ProfileStandIn.profile("p3", "林三", "mother")
        standIn.notes += """{"id":"n1","kind":"plain","title":"搬家","createdAt":"${Instant.now()}"}"""
        session = standIn.start()
        FamilySlotStore.paid = false
    }

    @After
    fun tearDown() {
        FamilySlotStore.paid = false
        standIn.stop()
    }

    /** Composes the hub with the app's timeline repository, loaded as the shell loads it on the Profile tab. */
    private fun open(): HomeTimelineActivityViewModel {
        val timeline = HomeTimelineActivityViewModel(scope, CoreHomeTimelineRepository(standIn.client))
        timeline.loadIfNeeded(session.userSession.value)
        rule.setContent {
            // As HomeShellView hosts the tab: its modals and dialogs go to the tab's presentation portal.
            val portal = remember { AppPresentationPortal() }
            CompositionLocalProvider(
                LocalAppSession provides session, LocalReduceMotionOverride provides true, LocalAppPresentationPortal provides portal,
            ) {
                ProfileHubView(
                    homeContext = message.value, onContextMessage = { message.value = it },
                    timelineViewModel = timeline,
                    currentPodcastEpisode = null, podcastHistory = emptyList(), localLikedPodcastEpisodes = emptyList(),
                    isPodcastPlaying = false, podcastProgress = 0.0, fallbackPodcastEpisode = null,
                    onOpenProfileArchive = {}, onOpenFamilyArchive = {}, onOpenTool = { opened += it },
                    onOpenProfileTool = { _, _ -> }, onPlayPodcastEpisode = {}, onCreateProfile = {},
                    onCreateRelationship = { addOpened = true }, onOpenSettingsSidebar = {},
                )
                AppPresentationPortalHost(portal)
                AppActionMenuLayer()
            }
        }
        rule.waitForIdle()
        return timeline
    }

    private fun tap(text: String) {
        val node = rule.onAllNodesWithText(text, useUnmergedTree = true).onFirst()
        runCatching { node.performScrollTo() }
        node.performClick()
        rule.waitForIdle()
    }

    private fun has(text: String) =
        rule.onAllNodesWithText(text, substring = true, useUnmergedTree = true).fetchSemanticsNodes(false).isNotEmpty()

    /** R1 and R5: roster and all-tools panel; the third member fills the slots and the unpaid shop grants none. */
    @Test
    fun rosterToolsAndTheUnpaidSlotShop() {
        open()
        assertTrue(has("林二") && has("林三"))
        tap("全部功能")
        tap("诗词鉴赏")
        rule.mainClock.advanceTimeBy(400)
        rule.waitForIdle()
        assertEquals(listOf(HomeToolRoute.PoetryAppreciation), opened)

        tap("加一位家人")
        assertTrue(!addOpened && has("家里的人已满 3 位"))
        tap("兑换")
        assertTrue(has("未完成兑换"))
        assertEquals(null, message.value)

        FamilySlotStore.paid = true
        tap("兑换")
        assertEquals("兑换已生效，已获得 3 个入口位。", message.value)
        tap("加一位家人")
        assertTrue(addOpened)
    }

    /** R2: the note fetched from /notes stands in the day's timeline; 月 turns the period to the month. */
    @Test
    fun timelineShowsTheNoteAndSwitchesPeriod() {
        val timeline = open()
        rule.waitUntil(20_000) { !timeline.isLoading }
        assertTrue(has("留下一项安排「搬家」"))
        val today = LocalDate.now()
        assertTrue(has("${today.year}年${today.monthValue}月${today.dayOfMonth}日"))
        rule.onAllNodesWithContentDescription("月时间线").onFirst().performScrollTo().performClick()
        rule.waitForIdle()
        assertTrue(has("本月生活片段") && has("留下一项安排「搬家」"))
    }

    /** R3: long press on a member, 删除这份档案, confirm: a refusal keeps the profile and says why; a retry deletes it. */
    @Test
    fun deletingAMemberThroughTheMenu() {
        standIn.deleteAnswer = "false"
        open()
        // The scene's figure carries the same label; the roster row is the last.
        rule.onAllNodesWithContentDescription("看林三的小传").onLast().performTouchInput { longClick() }
        rule.waitForIdle()
        tap("删除这份档案")
        tap("删除档案")
        rule.waitUntil(20_000) { message.value != null }
        assertEquals("服务器未完成删除", message.value)
        assertEquals(3, session.profiles.value.size)

        standIn.deleteAnswer = "true"
        tap("删除档案")
        rule.waitUntil(20_000) { message.value == "已删除档案" }
        assertEquals(2, standIn.bodies("DELETE", "/profiles").size)
        assertEquals(listOf("p1", "p2"), session.profiles.value.map { it.id })
    }

    /** R4: a card read in Ask stands in the 看过 shelf; 清空看过 and 清空 empty the history. */
    @Test
    fun clearingTheAskReadHistory() {
        val card = AskCardCatalog.cards.first()
        AskReadHistory.shared.clear()
        AskReadHistory.shared.record(card)
        open()
        tap("看过")
        assertTrue(has(card.title))
        tap("清空看过")
        tap("清空")
        assertTrue(AskReadHistory.shared.records.value.isEmpty())
        assertTrue(!has(card.title))
    }
}
