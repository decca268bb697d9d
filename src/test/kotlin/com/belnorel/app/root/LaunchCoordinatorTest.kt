/*
 * Runs LaunchCoordinator on a TestScope whose virtual time serves as the clock, with hand-written
 * fakes for the session, the content, the intro-seen store and a report callback. The tests check
 * when the launch cover moves from Loading to Intro or Leaving, and when it is dismissed. Time is
 * stepped with advanceTimeBy and then runCurrent, so each assertion sees the state after the tasks
 * due at that instant have run.
 */
package com.belnorel.app.root

import com.belnorel.app.core.session.AppPhase
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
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
class LaunchCoordinatorTest {
    /**
     * Each Fakes builds one coordinator on the given scope. formalProfile and seen choose which
     * launch path the test takes.
     */
    private class Fakes(formalProfile: Boolean, seen: Boolean, scope: TestScope) {
        val session = object : RootSessionPort {
            override val phase = MutableStateFlow(AppPhase.launching)
            override val statusText = MutableStateFlow("")
            override val userSessionVersion = MutableStateFlow(0)
            // Bootstrap reaches home at once, with no delay, so in these tests the cover is held
            // back only by timing and the intro.
            override suspend fun bootstrap() { phase.value = AppPhase.home }
            // This writes the settled field below, so the test can tell whether the coordinator
            // reported the launch as settled.
            override fun markLaunchSettled() { settled = true }
            override fun hasFormalProfile() = formalProfile
            override fun selectedProfileForWarmup() = WarmupProfile(isPreview = true, hasBirthTime = false)
        }
        var settled = false
        /**
         * This counts calls of the last lambda passed to the coordinator. The intro test expects
         * exactly one call.
         */
        var reported = 0
        val store = object : LaunchIntroSeenStore { override var seen = seen }
        val content = object : RootContentPort {
            override fun wenDaoUsesRemoteContent() = true
            override fun updateSeasonSession() {}
            override suspend fun prewarmWenDao() {}
            override suspend fun warmBiographyCard() {}
            override suspend fun warmDayBook() {}
        }
        val clock = object : LaunchClock {
            // Both the clock reading and the delay run on the scheduler's virtual time, so
            // advanceTimeBy moves them together.
            override fun nowMillis() = scope.testScheduler.currentTime
            override suspend fun delayMillis(millis: Long) = delay(millis)
        }
        val coordinator = LaunchCoordinator(scope, clock, session, content, store, { reported += 1 })
    }

    @Test
    fun newInstallWithoutProfileHoldsTheCoverOnTheIntroUntilItIsFinished() {
        val scope = TestScope()
        val f = Fakes(formalProfile = false, seen = false, scope = scope)
        f.coordinator.start()
        // It is still Loading at 1,799 ms, while the other test is Leaving at 1,801 ms, so the
        // minimum stay ends between the two.
        scope.advanceTimeBy(1_799); scope.runCurrent()
        assertEquals(LaunchPhase.Loading, f.coordinator.state.value.launchPhase)
        // Ten more virtual seconds pass without the intro being finished, so neither the minimum
        // stay nor the session being home lets the cover leave.
        scope.advanceTimeBy(10_000); scope.runCurrent()
        // The minimum stay is over and the session is home, but the intro keeps the cover up.
        assertEquals(LaunchPhase.Intro, f.coordinator.state.value.launchPhase)
        assertFalse(f.coordinator.state.value.launchDismissed)

        f.coordinator.onIntroFinished()
        // The dismissal after the intro has to complete within 1,401 ms of virtual time.
        scope.advanceTimeBy(1_401); scope.runCurrent()
        assertTrue(f.coordinator.state.value.launchDismissed)
        // Finishing the intro must mark it seen, report the launch settled and call the report
        // callback once.
        assertTrue(f.store.seen)
        assertTrue(f.settled)
        assertEquals(1, f.reported)
        // Cancelling the scope stops any coroutines the coordinator left running.
        scope.cancel()
    }

    @Test
    fun aSeenIntroOrAFormalProfileLeavesStraightAfterTheMinimumStay() {
        // Two cases are run: a formal profile with an unseen intro, and a seen intro with no
        // formal profile.
        for ((formal, seen) in listOf(true to false, false to true)) {
            val scope = TestScope()
            val f = Fakes(formal, seen, scope)
            f.coordinator.start()
            scope.advanceTimeBy(1_801); scope.runCurrent()
            assertEquals(LaunchPhase.Leaving, f.coordinator.state.value.launchPhase)
            scope.advanceTimeBy(1_401); scope.runCurrent()
            assertTrue(f.coordinator.state.value.launchDismissed)
            // After dismissal, the home screen must also accept touches.
            assertTrue(f.coordinator.state.value.homeHitTestable)
            scope.cancel()
        }
    }
}
