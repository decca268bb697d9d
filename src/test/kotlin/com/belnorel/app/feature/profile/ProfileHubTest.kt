package com.belnorel.app.feature.profile

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import com.belnorel.app.core.LocalAppSession
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.AppSession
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

/** R1/R5/R3: the 我的 hub with a family of three, the slot shop behind the third member, and a refused delete. */
@RunWith(RobolectricTestRunner::class)
class ProfileHubTest {
    @get:Rule
    val rule = createComposeRule()
    private val standIn = ProfileStandIn()
    private lateinit var session: AppSession
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    @Before
    fun setUp() {
        standIn.profiles += ProfileStandIn.profile("p1", "林一", "self")
        standIn.profiles += ProfileStandIn.profile("p2", "林二", "father")
        standIn.profiles += ProfileStandIn.profile("p3", "林三", "mother")
        session = standIn.start()
        FamilySlotStore.paid = false
    }

    @After
    fun tearDown() {
        FamilySlotStore.paid = false
        standIn.stop()
    }

    private fun tap(text: String) {
        rule.onAllNodesWithText(text, useUnmergedTree = true).onFirst().performClick()
        rule.waitForIdle()
    }

    private fun has(text: String) =
        rule.onAllNodesWithText(text, substring = true, useUnmergedTree = true).fetchSemanticsNodes(false).isNotEmpty()

    @Test
    fun thirdMemberFillsTheSlotsAndTheUnpaidShopGrantsNone() {
        var addOpened = false
        var message: String? by mutableStateOf(null)
        rule.setContent {
            CompositionLocalProvider(LocalAppSession provides session) {
                ProfileHubView(
                    homeContext = message, onContextMessage = { message = it },
                    timelineViewModel = HomeTimelineActivityViewModel(scope),
                    currentPodcastEpisode = null, podcastHistory = emptyList(), localLikedPodcastEpisodes = emptyList(),
                    isPodcastPlaying = false, podcastProgress = 0.0, fallbackPodcastEpisode = null,
                    onOpenProfileArchive = {}, onOpenFamilyArchive = {}, onOpenTool = {}, onOpenProfileTool = { _, _ -> },
                    onPlayPodcastEpisode = {}, onCreateProfile = {}, onCreateRelationship = { addOpened = true },
                    onOpenSettingsSidebar = {},
                )
            }
        }
        rule.waitForIdle()
        assertTrue(has("林二") && has("林三") && has("全部功能"))

        tap("加一位家人")
        assertTrue(!addOpened && has("家里的人已满 3 位"))
        tap("兑换")
        assertTrue(has("未完成兑换"))
        assertEquals(null, message)

        FamilySlotStore.paid = true
        tap("兑换")
        assertEquals("兑换已生效，已获得 3 个入口位。", message)
        tap("加一位家人")
        assertTrue(addOpened)
    }

    @Test
    fun aRefusedDeleteKeepsTheProfileAndSaysWhy() {
        standIn.deleteAnswer = "false"
        val pending = mutableStateOf<HomeProfile?>(null)
        val deleting = mutableStateOf(false)
        var message: String? = null
        val target = session.profiles.value.first { it.id == "p3" }
        pending.requestDeleteProfile(target, session) { message = it }
        assertEquals(target, pending.value)

        pending.confirmDeleteProfile(target, scope, deleting, session, HomeTimelineActivityViewModel(scope)) { message = it }
        rule.waitUntil(10_000) { message != null }
        assertEquals("服务器未完成删除", message)
        assertEquals(target, pending.value)
        assertEquals(3, session.profiles.value.size)
        assertEquals(1, standIn.bodies("DELETE", "/profiles").size)
    }
}
