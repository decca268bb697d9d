package com.belnorel.app.feature.tools.mindfulmoment

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import com.belnorel.app.core.prefs.AppPreferences
import com.belnorel.app.core.prefs.InMemoryPreferenceBackend
import com.belnorel.app.shared.AppLightInteractionKind
import com.belnorel.app.shared.AppLightInteractionStore
import com.belnorel.app.shared.InMemoryKeyValueStore
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class MindfulMomentTest {
    @get:Rule
    val rule = createComposeRule()

    private fun tap(text: String) {
        rule.mainClock.advanceTimeBy(500)
        rule.onAllNodesWithText(text).onFirst().performClick()
        rule.mainClock.advanceTimeBy(500)
    }

    @Before
    fun setUp() {
        AppPreferences.installForTest(AppPreferences(InMemoryPreferenceBackend()))
        // Every bundled sound plays for three minutes under the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(180_000, 0) }
    }

    // X6: light the incense for the chosen time, then end the sit; it is kept as a MindfulSit light.
    @Test
    fun aSitStartsAndIsRecordedWhenEnded() {
        val lights = AppLightInteractionStore(InMemoryKeyValueStore())
        rule.setContent { MindfulMomentPage("p1", onDismiss = {}, onOpenMoodJournal = {}, lightStore = lights) }
        rule.mainClock.autoAdvance = false
        tap("5 分钟")
        tap("点一炷香 · 五分钟")
        tap("收香")
        val sit = lights.records.value.single()
        assertEquals(AppLightInteractionKind.MindfulSit, sit.kind)
        assertEquals("p1", sit.ownerID)
    }
}
