package com.belnorel.app.feature.profile

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import com.belnorel.app.core.LocalAppSession
import com.belnorel.app.core.prefs.AppPreferences
import com.belnorel.app.core.stepUntil
import com.belnorel.app.feature.profile.familyarchive.FamilyArchiveEntry
import com.belnorel.app.feature.profile.familyarchive.FamilyArchiveEnv
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** R8: the family archive lists the anchor's pairs; opening one remembers the partner and goes to the match. */
@RunWith(RobolectricTestRunner::class)
class FamilyArchiveTest {
    @get:Rule
    val rule = createComposeRule()
    private val standIn = ProfileStandIn()

    @After
    fun tearDown() = standIn.stop()

    /** The ink scenes animate forever, so the frame clock is driven by hand until [done] holds. */
    private fun until(done: () -> Boolean) = stepUntil({ "timed out" }, { rule.mainClock.advanceTimeBy(100); Thread.sleep(5) }, done)

    @Test
    fun openingAPairRemembersThePartner() {
        standIn.profiles += ProfileStandIn.profile("p1", "林一", "self")
        standIn.profiles += ProfileStandIn.profile("p2", "林二", "father")
        val session = standIn.start()
        var opened = 0
        rule.mainClock.autoAdvance = false
        rule.setContent {
            CompositionLocalProvider(LocalAppSession provides session) {
                FamilyArchiveEntry(
                    FamilyArchiveEnv(
                        onDismiss = {}, onCreateProfile = {}, onCreateProfileForRelationship = {}, onCreateProfileWithName = {},
                        onOpenProfileArchive = {}, onOpenRelationship = { opened++ }, onOpenNaming = {},
                        onOpenScheduleMemo = {}, onOpenTodayReference = {}, relationshipFocusRequestID = 0,
                    ),
                )
            }
        }
        // A node collection keeps the nodes of its first fetch, so each poll asks afresh.
        val pair = { rule.onAllNodesWithText("林一 × 林二", substring = true, useUnmergedTree = true) }
        until { pair().fetchSemanticsNodes(false).isNotEmpty() }
        pair().onFirst().performClick()
        until { opened == 1 }
        assertEquals("p2", AppPreferences.shared.string("youlu.relationship-pair.partner.v1.p1"))
    }
}
