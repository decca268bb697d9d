/*
 * Runs the real MainActivity under Robolectric through MainActivityDriver. Each test reaches the
 * first screens, taps by visible text or content description, and asserts which texts are present
 * in the semantics tree. The class rule starts the loopback servers once, before any activity of
 * the class launches, so the app reads their addresses from startup. The activity rule then
 * launches a fresh activity for each test.
 */
package com.belnorel.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.belnorel.app.shared.NotificationPreAskCenter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Jobs A2–A4 and A6, each from the real MainActivity through the first launch to the home dock
 * (A1 is StartApp, A5 MainActivityAnalyticsTest).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityJobsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Lazy, so the driver, which stops the compose clock from advancing on its own, is built
     * inside each test after the rule has launched the activity.
     */
    private val app by lazy { MainActivityDriver(rule) }

    @Test
    fun theDockOpensEachTabAndBackReturnsToToday() {
        app.home()
        // Only the shown tab is in the semantics tree, so the Profile content tells which is shown.
        for (tab in dockTabs) app.tap(tab)
        // The loop ends on the last dock tab, so the profile hub's text must be showing here, and
        // back must then leave that tab.
        assertTrue(app.has("全部功能"))
        app.back()
        assertFalse(app.has("全部功能"))
    }

    @Test
    fun aToolOpensFromAllToolsAndClosesWithBack() {
        app.home()
        app.tap("我的")
        app.waitFor("profile hub") { app.has("全部功能") }
        app.tap("全部功能")
        app.tap("翻看黄历")
        // The opened tool covers the hub, so the hub's text is out of the tree until back closes
        // the tool.
        assertFalse(app.has("全部功能"))
        app.back()
        assertTrue(app.has("全部功能"))
    }

    @Test
    fun settingsSidebarShowsATopicAndRefusesSignOutOfTheLocalProfile() {
        app.home()
        app.tap("我的")
        app.waitFor("settings button") { rule.onAllNodesWithContentDescription("设置与账号").fetchSemanticsNodes().isNotEmpty() }
        // The settings button is reached by content description, which tap cannot do. The settle
        // after the click is needed because performClick does not move the stopped clock.
        rule.onNodeWithContentDescription("设置与账号").performClick()
        app.settle()
        app.tap("数据与隐私")
        app.back()
        assertTrue(app.has("退出登录"))
        app.tap("退出登录")
        app.waitFor("sign-out message") { app.has("当前正在使用本机资料") }
        assertFalse(app.has("退出登录"))
    }

    @Test
    fun reminderPreAskWaitsForTheAnswerInTheShell() {
        app.home()
        // ask runs on a background dispatcher, so it can stay suspended while the driver advances
        // the main thread that shows the dialog.
        val answer = CoroutineScope(Dispatchers.Default).async { NotificationPreAskCenter.shared.ask() }
        app.waitFor("pre-ask dialog") { app.has("到了那天，要不要我喊你一声？") }
        app.tap("好")
        app.waitFor("answer") { answer.isCompleted }
        assertTrue(runBlocking { answer.await() })
    }

    @Test
    @Config(qualifiers = "zh-rHK")
    fun aTraditionalChineseSystemShowsTheDockInTraditionalScript() {
        // home cannot be used here because it waits for the Simplified skip label.
        app.waitFor("intro pages") { app.has("跳過") }
        app.tap("跳過")
        app.waitFor("home dock") { app.has("我的") }
        assertTrue(app.has("歲時"))
        assertTrue(app.has("心跡"))
    }

    companion object {
        @get:ClassRule
        @JvmStatic
        val standIn = StandInRule()
    }
}
