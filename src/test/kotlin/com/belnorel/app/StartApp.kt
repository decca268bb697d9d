package com.belnorel.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.belnorel.app.core.appContainer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start command and job A1. Launches the real MainActivity against the loopback stand-in
 * server, goes through the first-launch intro to the home dock, then taps each text given in
 * -Dtaps (comma-separated, e.g. -Dtaps=我的,全部功能; <back> presses the back key). After the
 * start and after every tap it writes target/screens/NN-name.png and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun firstLaunchShowsTheIntroThenReachesTheHomeDock() {
        val app = MainActivityDriver(rule)
        app.waitFor("intro pages") { app.has("跳过") }
        app.report("00-start")
        // Signed in anonymously at the stand-in server while the cover and intro showed.
        assertEquals("android_anonymous", rule.activity.appContainer.appSession.userSession.value?.identityType)

        app.tap("跳过")
        app.waitFor("home dock") { !app.has("跳过") && !app.has("灵栖元气") && dockTabs.all(app::has) }
        app.report("01-home")

        val taps = System.getProperty("taps").orEmpty().split(',').map(String::trim).filter(String::isNotEmpty)
        taps.forEachIndexed { i, text ->
            if (text == "<back>") app.back() else app.tap(text)
            app.report("%02d-%s".format(i + 2, text))
        }
        assertFalse(app.has("跳过"))
    }

    companion object {
        @get:ClassRule
        @JvmStatic
        val standIn = StandInRule()
    }
}
