/*
 * Renders AlmanacReaderPage under Robolectric with SeasonStandIn serving the session and the
 * season data. It checks that the day's record text appears, then taps the bookmark button and
 * checks the shared interaction store. The view model is given the session's user before
 * composition. The page reads that session through LocalAppSession, with reduced motion forced on.
 */
package com.belnorel.app.feature.tools.almanac

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.belnorel.app.core.LocalAppSession
import com.belnorel.app.feature.season.SeasonDateText
import com.belnorel.app.feature.season.SeasonStandIn
import com.belnorel.app.feature.season.SeasonViewModel
import com.belnorel.app.shared.AppLightInteractionKind
import com.belnorel.app.shared.AppLightInteractionStore
import com.belnorel.app.shared.LocalReduceMotionOverride
import java.time.Instant
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** X1: 翻看黄历 shows the day's record from /huangli/day and keeps the day as a bookmark. */
@RunWith(RobolectricTestRunner::class)
class AlmanacReaderTest {
    @get:Rule
    val rule = createComposeRule()
    private val standIn = SeasonStandIn()

    @After
    fun tearDown() = standIn.stop()

    /**
     * Substring matching on the unmerged tree also finds text inside longer strings or merged
     * parents. Passing false to fetchSemanticsNodes lets it return an empty list instead of
     * failing when no root is present.
     */
    private fun has(text: String) =
        rule.onAllNodesWithText(text, substring = true, useUnmergedTree = true).fetchSemanticsNodes(false).isNotEmpty()

    @Test
    fun dayPageShowsTheRecordAndKeepsTheDay() {
        val session = standIn.start()
        val viewModel = SeasonViewModel().apply { updateSession(session.userSession.value) }
        val profile = session.selectedProfile
        rule.setContent {
            CompositionLocalProvider(LocalAppSession provides session, LocalReduceMotionOverride provides true) {
                AlmanacReaderPage(viewModel, profile, {}, {}, {}, {})
            }
        }
        // The record arrives asynchronously, so the test waits about one second of real time (20 ×
        // 50 ms) with idling in between. A slower answer would fail the assertion below.
        repeat(20) { rule.waitForIdle(); Thread.sleep(50) }
        assertTrue(has("祭祀") && has("今天冲马"))

        rule.onAllNodesWithText("记住这一天", useUnmergedTree = true).onFirst().performScrollTo().performClick()
        rule.waitForIdle()
        // The expected key comes from SeasonDateText.key on the current instant. The store lookup
        // needs the kind, the profile id and that key together.
        val dayKey = SeasonDateText.key(Instant.now())
        assertTrue(AppLightInteractionStore.shared.contains(AppLightInteractionKind.AlmanacBookmark, profile.id, dayKey))
    }
}
