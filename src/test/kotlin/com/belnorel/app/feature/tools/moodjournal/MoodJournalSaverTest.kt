/*
 * Calls MoodJournalSaver.save directly against a temporary-directory MoodJournalStore and an
 * in-memory light store. It checks three cases: saving a new note, editing a note in place, and
 * backfilling a day from a preview owner.
 */
package com.belnorel.app.feature.tools.moodjournal

import android.app.Application
import com.belnorel.app.feature.mindtrace.data.DayKeys
import com.belnorel.app.feature.mindtrace.data.MoodCause
import com.belnorel.app.feature.mindtrace.data.MoodJournalStore
import com.belnorel.app.feature.mindtrace.data.MoodLevel
import com.belnorel.app.shared.AppLightInteractionStore
import com.belnorel.app.shared.InMemoryKeyValueStore
import java.nio.file.Files
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// Plain Application: these rules need no app container.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MoodJournalSaverTest {
    /**
     * A fresh temporary directory is created for each test instance, so the stores start empty.
     */
    private val store = MoodJournalStore(Files.createTempDirectory("moodjournal").toFile())
    private val lights = AppLightInteractionStore(InMemoryKeyValueStore())

    @Test
    fun savingAnEditRewritesTheNoteAndABackfillLandsOnItsDay() {
        // Passing null as the existing note creates one; the run block returns the single note
        // that was saved.
        val first = MoodJournalSaver.run {
            save(MoodDraft(MoodLevel.dim, listOf("闷"), listOf(MoodCause.work), "加班"), null, "p1", false, null, store, lights)
            store.notes("p1").single()
        }
        // Passing first as the existing note rewrites it: the id stays the same, fair is stored as
        // level 4, and the single light's detail is replaced rather than a second light being
        // added.
        MoodJournalSaver.save(MoodDraft(MoodLevel.fair, emptyList(), emptyList(), "想开了"), first, "p1", false, null, store, lights)
        val edited = store.notes("p1").single()
        assertEquals(first.id, edited.id)
        assertEquals(4, edited.level)
        assertEquals("想开了", lights.records.value.single().detail)

        val day = Instant.parse("2026-03-01T08:00:00Z")
        // A preview owner with the true flag is saved under guestOwnerID, and the note's day key
        // comes from the draft's day rather than from now.
        MoodJournalSaver.save(MoodDraft(MoodLevel.low, day = day), null, "preview-1", true, null, store, lights)
        assertEquals(DayKeys.dayKey(day), store.notes(MoodJournalStore.guestOwnerID).single().dayKey)
    }
}
