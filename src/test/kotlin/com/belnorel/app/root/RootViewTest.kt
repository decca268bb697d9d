package com.belnorel.app.root

import android.app.Application
import android.os.Looper
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import com.belnorel.app.core.session.AppPhase
import com.belnorel.app.ink.HomeTab
import com.belnorel.app.shell.HomeShellController
import java.time.Duration
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** RootView with its placeholder slots: the launch cover, the intro pages and the home dock. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RootViewTest {
    @get:Rule
    val rule = createComposeRule()

    private val session = object : RootSessionPort {
        override val phase = MutableStateFlow(AppPhase.launching)
        override val statusText = MutableStateFlow("正在准备")
        override val userSessionVersion = MutableStateFlow(0)
        override suspend fun bootstrap() { phase.value = AppPhase.home }
        override fun markLaunchSettled() {}
        override fun hasFormalProfile() = false
        override fun selectedProfileForWarmup() = WarmupProfile(isPreview = true, hasBirthTime = false)
    }
    private val content = object : RootContentPort {
        override fun wenDaoUsesRemoteContent() = true
        override fun updateSeasonSession() {}
        override suspend fun prewarmWenDao() {}
        override suspend fun warmBiographyCard() {}
        override suspend fun warmDayBook() {}
    }

    private fun settle(ms: Long) {
        repeat((ms / 50).toInt()) {
            rule.mainClock.advanceTimeBy(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    private fun has(text: String) =
        rule.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes(atLeastOneRootRequired = false).isNotEmpty()

    private fun tap(text: String) {
        rule.onAllNodesWithText(text, useUnmergedTree = true).onFirst().performClick()
        settle(1_500)
    }

    @Test
    fun aNewInstallGoesFromTheIntroPagesToTheDockWhereBackReturnsToToday() {
        rule.mainClock.autoAdvance = false
        val seen = object : LaunchIntroSeenStore { override var seen = false }
        lateinit var shell: HomeShellController
        rule.setContent {
            val scope = rememberCoroutineScope()
            val coordinator = remember { LaunchCoordinator(scope, SystemLaunchClock, session, content, seen, {}) }
            shell = remember { HomeShellController(scope) }
            RootView(coordinator, shell)
        }
        settle(3_000)
        assertTrue(has("灵栖元气"))
        assertTrue(has("跳过"))

        tap("跳过")
        settle(2_000)
        assertTrue(seen.seen)
        assertTrue(!has("跳过") && !has("灵栖元气"))
        assertTrue(listOf("今日", "岁时", "元气", "心迹", "我的").all(::has))

        tap("我的")
        assertEquals(HomeTab.Profile, shell.selectedTab)
        rule.runOnIdle { shell.handleBack() }
        assertEquals(HomeTab.Today, shell.selectedTab)
    }
}
