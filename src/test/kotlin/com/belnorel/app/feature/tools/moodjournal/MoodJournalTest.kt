/*
 * Drives MoodJournalPage step by step with a manual Compose clock, then checks the note in the
 * store and its MoodNote light. Motion is turned down both through the system animator scale and
 * through LocalReduceMotion, and autoAdvance is switched off after setContent, so each tap steps
 * the clock itself.
 */
package com.belnorel.app.feature.tools.moodjournal

import android.content.Context
import android.provider.Settings
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.belnorel.app.core.LocalAppSession
import com.belnorel.app.core.appContainer
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.design.LocalReduceMotion
import com.belnorel.app.feature.mindtrace.data.MoodJournalStore
import com.belnorel.app.feature.mindtrace.data.MoodLevel
import com.belnorel.app.shared.AppLightInteractionKind
import com.belnorel.app.shared.AppLightInteractionStore
import com.belnorel.app.shared.InMemoryKeyValueStore
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MoodJournalTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * Each test instance gets its own temporary directory, so only this run's note can be found.
     */
    private val store = MoodJournalStore(Files.createTempDirectory("moodjournal").toFile())
    private val lights = AppLightInteractionStore(InMemoryKeyValueStore())
    private val profile = HomeProfile("p1", "阿青", "青", "", "", "甲", "", "", emptyList(), 1, null)

    /**
     * The clock is stepped 500 ms before and 1 200 ms after each click, so the stage change has
     * time to run while autoAdvance is off.
     */
    private fun tap(text: String) {
        rule.mainClock.advanceTimeBy(500)
        rule.onAllNodesWithText(text).onFirst().performClick()
        rule.mainClock.advanceTimeBy(1_200)
    }

    // X7: dial, skip the causes, write, save; the done card then closes the page.
    @Test
    fun aNoteIsWrittenThroughTheStageAndKept() {
        var dismissed = 0
        val app = ApplicationProvider.getApplicationContext<Context>()
        // The scene animates on every frame unless the system reduces motion (as the activity
        // provides it), so Compose would never idle.
        Settings.Global.putFloat(app.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        rule.setContent {
            // The session is taken from the app container, because the page reads LocalAppSession.
            CompositionLocalProvider(LocalAppSession provides app.appContainer.appSession, LocalReduceMotion provides true) {
                MoodJournalPage(profile, onDismiss = { dismissed++ }, store = store, interactionStore = lights)
            }
        }
        rule.mainClock.autoAdvance = false
        // The dial is never moved, so the note is saved at its starting level, flat.
        tap("下一步")
        tap("跳过")
        tap("落笔")
        val note = store.notes("p1").single()
        assertEquals(MoodLevel.flat, note.moodLevel)
        // The MoodNote light's subjectID is the saved note's id.
        assertEquals(note.id, lights.records.value.single { it.kind == AppLightInteractionKind.MoodNote }.subjectID)
        tap("收好")
        // Tapping the done card calls onDismiss exactly once.
        assertEquals(1, dismissed)
    }
}
