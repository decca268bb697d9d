/*
 * Drives WishOracleToolEntry through the Compose test rule, finding nodes by visible text or
 * content description, to check the daily lot and the four other methods end to end. show installs
 * in-memory preferences and composes the entry inside a ToolPageEnv built from a fixed profile,
 * with reduced motion forced on. tap scrolls a node into view, clicks it, then moves the rule's
 * main clock on, so each check sees the screen after the cast.
 */
package com.belnorel.app.feature.tools.wishoracle

import android.content.Context
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.belnorel.app.core.LocalAppSession
import com.belnorel.app.core.appContainer
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.prefs.AppPreferences
import com.belnorel.app.feature.season.SeasonViewModel
import com.belnorel.app.shared.AppLightInteractionKind
import com.belnorel.app.shared.AppLightInteractionStore
import com.belnorel.app.shared.LocalReduceMotionOverride
import com.belnorel.app.shell.toolpage.ToolPageEnv
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** X14 through the tool entry as the tool page composes it: the daily lot, then the other four methods. */
@RunWith(RobolectricTestRunner::class)
class WishOraclePageTest {
    @get:Rule
    val rule = createComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Context>()
    /**
     * The first argument, p1, is the owner id later expected on the recorded step.
     */
    private val profile = HomeProfile("p1", "阿青", "青", "", "", "甲", "", "", emptyList(), 1, null)

    private fun show() {
        // The preferences are installed before setContent, so they are already in place when the
        // entry is first composed.
        AppPreferences.installForTest(AppPreferences.inMemory())
        // The callbacks here are empty lambdas and the trailing arguments are null, so nothing the
        // entry calls back into has an effect.
        val env = ToolPageEnv(profile, SeasonViewModel(), Color.Red, {}, {}, {}, {}, {}, {}, {}, {}, false, {}, null, null, null, null)
        rule.setContent {
            // Casting takes one short beat when motion is reduced.
            CompositionLocalProvider(LocalAppSession provides app.appContainer.appSession, LocalReduceMotionOverride provides true) {
                WishOracleToolEntry(env)
            }
        }
    }

    private fun tap(node: SemanticsNodeInteraction) {
        node.performScrollTo().performClick()
        // A 1,000 ms advance of virtual time is expected to cover the short casting beat that
        // reduced motion allows.
        rule.mainClock.advanceTimeBy(1_000)
    }

    /**
     * The first match is taken because the same text may appear on several nodes.
     */
    private fun tap(text: String) = tap(rule.onAllNodesWithText(text).onFirst())

    /**
     * Unlike an assertion, this returns false when no node has the text, so it can be used inside
     * filters and conditions.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun dailyLotIsDrawnFromTheBundledCatalogAndAStepIsTaken() {
        show()
        tap("抽一支")
        // single throws unless exactly one catalog lot's "第N签" label is on screen, so this both
        // finds the drawn lot and checks that only one is shown.
        val lot = WishOracleResourceCatalog.shared(app).lots.single { shown("第${it.id}签") }
        assertTrue(shown(lot.story))
        // The expected step is rebuilt from the engine with the same lot and avatar text.
        // drawCount 1 and remainingDraws 2 describe the first of three draws of the day.
        val step = WishOracleEngine.daily(lot, profile.avatarText, drawCount = 1, remainingDraws = 2).actions.first()
        tap(step)
        // The shared store must hold exactly one OracleAction record after the tap.
        val taken = AppLightInteractionStore.shared.records.value.single { it.kind == AppLightInteractionKind.OracleAction }
        // Owner and value are compared as one pair, so a mismatch in either fails the same
        // assertion.
        assertEquals("p1" to step, taken.ownerID to taken.value)
    }

    @Test
    fun theOtherMethodsAnswerAnExampleQuestion() {
        show()
        // Each triple is a method, the question text to tap, and text that must appear in that
        // method's reading.
        val cases = listOf(
            Triple(WishOracleMethod.Choice, "点外卖 / 自己做", "钱币落在"),
            Triple(WishOracleMethod.SixLines, WishOracleMethod.SixLines.exampleQuestions[0], "本卦"),
            Triple(WishOracleMethod.Grail, WishOracleMethod.Grail.exampleQuestions[0], "两只杯落下来"),
            Triple(WishOracleMethod.Plum, WishOracleMethod.Plum.exampleQuestions[0], "本卦"),
        )
        for ((method, example, eyebrow) in cases) {
            // Each method is picked by its rawValue used as the content description.
            tap(rule.onNodeWithContentDescription(method.rawValue))
            tap(example)
            // Tapping the method's verb casts the reading for the chosen question.
            tap(method.verb)
            assertTrue("$method gave no reading", shown(eyebrow))
            // "换件事" is tapped after each case, before the next method is picked.
            tap("换件事")
        }
    }
}
