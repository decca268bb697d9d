/*
 * Checks that MindfulMomentController counts down against an injected millisecond clock and leaves
 * out time spent paused; tick is called by hand with each new time.
 */
package com.belnorel.app.feature.tools.mindfulmoment

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.belnorel.app.core.prefs.AppPreferences
import com.belnorel.app.core.prefs.InMemoryPreferenceBackend
import kotlinx.coroutines.test.TestScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer

// Plain Application: these rules need no app container.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MindfulTimerTest {
    @Before
    fun setUp() {
        // Every bundled sound plays for three minutes under the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(180_000, 0) }
    }

    @Test
    fun theCountdownFollowsTheClockAndSkipsPausedTime() {
        var now = 1_000_000L
        // The trailing lambda is the controller's clock, so moving now moves the countdown.
        val controller = MindfulMomentController(
            AppPreferences(InMemoryPreferenceBackend()),
            MindfulAudio(ApplicationProvider.getApplicationContext()),
            TestScope(),
        ) { now }
        assertTrue(controller.start())
        now += 60_000
        controller.tick(now)
        // 60 s after start, 120 s remain, so this session runs 180 s.
        assertEquals(120.0, controller.remainingSeconds, 0.01)
        controller.togglePause()
        now += 600_000
        controller.tick(now)
        // 600 s spent paused leaves the remainder at 120 s.
        assertEquals(120.0, controller.remainingSeconds, 0.01)
        controller.togglePause()
        // 119 995 ms stops 5 ms short of the full 120 s, yet the phase is Finished, completedFully
        // is true and satSeconds is exactly 180.0.
        now += 119_995
        controller.tick(now)
        assertEquals(MindfulMomentController.Phase.Finished, controller.phase)
        assertTrue(controller.completedFully)
        assertEquals(180.0, controller.satSeconds, 0.0)
    }
}
