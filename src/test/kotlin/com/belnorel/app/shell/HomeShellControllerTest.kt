/*
 * Checks the controller's back handling when an information topic is open over the Profile hub's
 * settings sidebar. The controller runs on a TestScope that carries a fake frame clock. Each frame
 * costs 16 ms of virtual time, so advanceUntilIdle can run the controller's frame-paced work to
 * the end.
 */
package com.belnorel.app.shell

import androidx.compose.runtime.MonotonicFrameClock
import com.belnorel.app.feature.profile.ProfileHubInformationTopic
import com.belnorel.app.ink.HomeTab
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.advanceUntilIdle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class HomeShellControllerTest {
    /** Frames every 16 ms of virtual time, as the shell's composition scope provides them. */
    private object Frames : MonotonicFrameClock {
        /**
         * Each frame adds 16,000,000 ns, so the nth frame reports n × 16 ms. Because Frames is an
         * object, this counter carries over between tests.
         */
        private var nanos = 0L
        override suspend fun <R> withFrameNanos(onFrame: (Long) -> R): R {
            delay(16)
            nanos += 16_000_000
            return onFrame(nanos)
        }
    }

    @Test
    fun backClosesTheSettingsTopicBeforeTheSidebar() {
        val scope = TestScope(Frames)
        val shell = HomeShellController(scope)
        // The sidebar opens only on the Profile tab.
        shell.openProfileHubSettingsSidebar()
        // Opening the sidebar before the Profile tab is selected leaves it closed.
        assertFalse(shell.isProfileHubSettingsSidebarPresented)
        shell.selectHomeTab(HomeTab.Profile)
        shell.openProfileHubSettingsSidebar()
        scope.advanceUntilIdle()
        shell.profileHubInformationTopic = ProfileHubInformationTopic.entries.first()

        // The first back is consumed: it clears the topic but leaves the sidebar open.
        assertTrue(shell.handleBack())
        assertEquals(null, shell.profileHubInformationTopic)
        assertTrue(shell.isProfileHubSettingsSidebarPresented)
        assertTrue(shell.handleBack())
        // The sidebar's closed state is read only after the scope has run until idle.
        scope.advanceUntilIdle()
        assertFalse(shell.isProfileHubSettingsSidebarPresented)
    }
}
