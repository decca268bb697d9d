/*
 * Composes HomeShellView with a controller remembered in the composition, and drives it through
 * MainActivityDriver. Visible labels are counted to tell which tab placeholder or page is showing.
 * The controller is created from rememberCoroutineScope inside setContent, and @Before composes
 * and settles first, so the lateinit field is set before any test reads it. The second test asks
 * NotificationPreAskCenter from a background coroutine and answers the dialog the shell shows.
 */
package com.belnorel.app.shell

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.belnorel.app.MainActivityDriver
import com.belnorel.app.feature.today.model.HomeToolRoute
import com.belnorel.app.ink.HomeTab
import com.belnorel.app.shared.NotificationPreAskCenter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The home shell with its placeholder slots: dock, page stack, back, and the reminder pre-ask. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeShellViewTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    private lateinit var shell: HomeShellController
    /**
     * The driver is built lazily from the rule on first use.
     */
    private val app by lazy { MainActivityDriver(rule) }

    @Before
    fun show() {
        rule.setContent {
            val scope = rememberCoroutineScope()
            shell = remember { HomeShellController(scope) }
            HomeShellView(launchSceneFrozen = false, launchOverlayVisible = false, controller = shell)
        }
        app.settle()
    }

    @Test
    fun theDockShowsOneTabAtATimeAndBackClosesThePageThenReturnsToToday() {
        // A label counts twice when its tab's placeholder is shown under the dock.
        assertEquals(2, app.count("今日"))
        app.tap("岁时")
        assertEquals(HomeTab.Season, shell.selectedTab)
        assertEquals(2, app.count("岁时"))
        // Once Season is selected, "今日" remains only in the dock.
        assertEquals(1, app.count("今日"))

        // Both openTool calls run on the UI thread, one after the other.
        rule.runOnUiThread {
            shell.openTool(HomeToolRoute.AlmanacReader)
            // The same tool already on top is not pushed twice.
            shell.openTool(HomeToolRoute.AlmanacReader)
        }
        app.settle()
        // A single entry means the second, identical call did not push a page.
        assertEquals(1, shell.secondaryPath.size)
        // The page covers the tabs and the dock, which leave the semantics tree.
        assertTrue(app.has("翻看黄历"))
        // Zero matches means the dock's Season label has left the semantics tree as well.
        assertEquals(0, app.count("岁时"))

        // The first back pops the tool page. The second back, from Season, must return to Today.
        app.back()
        assertTrue(shell.secondaryPath.isEmpty())
        assertEquals(2, app.count("岁时"))
        app.back()
        assertEquals(HomeTab.Today, shell.selectedTab)
    }

    @Test
    fun theReminderPreAskIsAnsweredInTheShell() {
        // The ask runs on Dispatchers.Default, so the test thread stays free to drive the dialog
        // while the call waits for an answer.
        val answer = CoroutineScope(Dispatchers.Default).async { NotificationPreAskCenter.shared.ask() }
        app.waitFor("pre-ask dialog") { app.has("到了那天，要不要我喊你一声？") }
        app.tap("好")
        app.waitFor("answer") { answer.isCompleted }
        // Tapping "好" must make the pre-ask answer true.
        assertTrue(runBlocking { answer.await() })
    }
}
