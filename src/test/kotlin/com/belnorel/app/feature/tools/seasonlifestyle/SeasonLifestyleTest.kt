/*
 * Composes the season lifestyle page with in-memory preferences and checks that checking in the
 * current pentad writes to both the SeasonViewModel and the shared light-interaction store. It
 * then checks that taking the check-in back clears both. The expected pentad and interaction
 * subject come from the real clock through the same calendar calls, so the test follows whichever
 * pentad today falls in.
 */
package com.belnorel.app.feature.tools.seasonlifestyle

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.prefs.AppPreferences
import com.belnorel.app.feature.season.SeasonAlmanac
import com.belnorel.app.feature.season.SeasonSolarTermCalendar
import com.belnorel.app.feature.season.SeasonViewModel
import com.belnorel.app.shared.AppLightInteractionKind
import com.belnorel.app.shared.AppLightInteractionStore
import com.belnorel.app.shared.LocalReduceMotionOverride
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** X12: the 节气生活 page checks in today's pentad and takes the check-in back. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SeasonLifestyleTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * Clicks without waiting for the text first, then waits for Compose to idle.
     */
    private fun tap(text: String) {
        rule.onAllNodesWithText(text, useUnmergedTree = true).onFirst().performScrollTo().performClick()
        rule.waitForIdle()
    }

    @Test
    fun pentadCheckInIsRecordedThenUndone() {
        // Fresh in-memory preferences, so no check-in from an earlier run is already present.
        AppPreferences.installForTest(AppPreferences.inMemory())
        val viewModel = SeasonViewModel()
        val profile = HomeProfile("p1", "林一", "林", "马", "", "", "", "北京", emptyList(), 1, null)
        rule.setContent {
            // The pentad scene animates on every frame unless motion is reduced, so Compose would never idle.
            CompositionLocalProvider(LocalReduceMotionOverride provides true) {
                SeasonLifestylePage(seasonViewModel = viewModel, tint = Color.Red, profile = profile, onDismiss = {}, onOpenHomeCare = {})
            }
        }
        // The current solar term and its hou index select today's pentad.
        val ctx = SeasonSolarTermCalendar.shared.context(Instant.now())
        val pentad = SeasonAlmanac.pentad(ctx.term.rawValue, ctx.houIndex)
        // The subject joins today's day key and the pentad id; it is recorded under profile id
        // "p1".
        val subject = "${AppLightInteractionStore.dayKey()}|${pentad.id}"
        // Returns the view model's flag and the store's record as a pair, so one assertion checks
        // that both agree.
        fun done() = viewModel.isLifestyleItemChecked(pentad.id) to
            AppLightInteractionStore.shared.contains(AppLightInteractionKind.SeasonLifestyle, "p1", subject)

        tap("做到了")
        assertEquals(true to true, done())
        // After checking in, the button's label changes to the take-back text tapped here.
        tap("已做到 · 撤回")
        assertEquals(false to false, done())
    }
}
