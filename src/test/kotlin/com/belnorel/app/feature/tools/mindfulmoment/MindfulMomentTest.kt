package com.belnorel.app.feature.tools.mindfulmoment

import android.content.Context
import android.provider.Settings
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer

// A tall window keeps the setup sheet on screen: scrolling to it would need the clock the smoke loop holds.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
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
        // The scene animates on every frame unless the system reduces motion, so Compose would never idle.
        Settings.Global.putFloat(ApplicationProvider.getApplicationContext<Context>().contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
    }

    // X6: light the incense for the chosen time, then end the sit; it is kept as a MindfulSit light.
    @Test
    fun aSitStartsAndIsRecordedWhenEnded() {
        val lights = AppLightInteractionStore(InMemoryKeyValueStore())
        // The incense smoke drifts on every frame while the page is active, so the clock is stepped by hand.
        rule.mainClock.autoAdvance = false
        rule.setContent { MindfulMomentPage("p1", onDismiss = {}, onOpenMoodJournal = {}, lightStore = lights) }
        tap("5 分钟")
        tap("点一炷香 · 五分钟")
        tap("收香")
        val sit = lights.records.value.single()
        assertEquals(AppLightInteractionKind.MindfulSit, sit.kind)
        assertEquals("p1", sit.ownerID)
    }
}
