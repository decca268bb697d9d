/*
 * Checks the mood journal store and reader against a temporary directory, with the clock pinned to
 * a fixed UTC instant so day keys are predictable. Each test builds fresh MoodJournalStore
 * instances over the same directory to show what reaches disk. A reader built over the store pairs
 * forecasts with recorded moods.
 */
package com.belnorel.app.feature.mindtrace

import android.app.Application
import com.belnorel.app.feature.mindtrace.data.DayKeys
import com.belnorel.app.feature.mindtrace.data.MindTraceClock
import com.belnorel.app.feature.mindtrace.data.MindTraceProfile
import com.belnorel.app.feature.mindtrace.data.MindTraceReader
import com.belnorel.app.feature.mindtrace.data.MoodForecastEntry
import com.belnorel.app.feature.mindtrace.data.MoodJournalStore
import com.belnorel.app.feature.mindtrace.data.MoodLevel
import com.belnorel.app.shared.AppLightInteractionStore
import com.belnorel.app.shared.InMemoryKeyValueStore
import java.io.File
import java.nio.file.Files
import java.time.Instant
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// Plain Application: these rules need no app container.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MoodJournalRulesTest {
    /**
     * A new temporary directory for each test instance, so one test's notes file never reaches
     * another.
     */
    private val dir = Files.createTempDirectory("moodjournal").toFile()
    private lateinit var store: MoodJournalStore
    private val profile = MindTraceProfile("p1", "阿青", null)

    @Before
    fun setUp() {
        // UTC with a pinned instant makes "today" and "yesterday" the same days on every machine.
        // tearDown puts both back.
        MindTraceClock.zone = ZoneOffset.UTC
        MindTraceClock.nowProvider = { Instant.parse("2026-05-10T09:00:00Z") }
        store = MoodJournalStore(dir)
    }

    @After
    fun tearDown() {
        MindTraceClock.zone = ZoneId.systemDefault()
        MindTraceClock.nowProvider = { Instant.now() }
    }

    @Test
    fun notesSurviveAReloadAndDeleteIsPersisted() {
        // The padded text is never checked: the update replaces it before the reload.
        val note = store.add("p1", MoodLevel.dim, listOf("闷"), emptyList(), "  下雨  ", null)
        store.update(note.id, MoodLevel.fair, listOf("松快"), emptyList(), "雨停了")
        // A second store over the same directory shows what was written to disk, not what the
        // first store holds in memory.
        val reloaded = MoodJournalStore(dir).note(note.id)!!
        assertEquals(4, reloaded.level)
        assertEquals("雨停了", reloaded.text)
        // The update must keep the original creation time.
        assertEquals(note.createdAt, reloaded.createdAt)
        store.remove(note.id)
        assertNull(MoodJournalStore(dir).note(note.id))
        assertTrue(MoodJournalStore(dir).notes("p1").isEmpty())
    }

    @Test
    fun unreadableNotesFileIsBackedUpBeforeTheNextWrite() {
        // Unparsable content where the store keeps its notes; the next write must set it aside
        // rather than lose it.
        File(dir, "notes.v1.json").writeText("{broken")
        MoodJournalStore(dir).add("p1", MoodLevel.dim, emptyList(), emptyList(), "新的一条", null)
        val backups = dir.listFiles()!!.filter { it.name.startsWith("notes.v1.json.") && it.name.endsWith(".bak") }
        // Exactly one backup; the message lists the directory when this fails.
        assertEquals("backups: ${dir.list()!!.toList()}", 1, backups.size)
        assertEquals("{broken", backups.single().readText())
    }

    @Test
    fun compareDaysPairTheForecastWithTheRecordedMood() {
        val yesterday = DayKeys.dayKey(MindTraceClock.now().minus(1, ChronoUnit.DAYS))
        // Backdated one day from the pinned instant, carrying a forecast of 4.
        store.add("p1", MoodLevel.low, emptyList(), emptyList(), "", MoodForecastEntry(4, "好心情", "晴"),
            at = MindTraceClock.now().minus(1, ChronoUnit.DAYS))
        val reader = MindTraceReader(profile, store, AppLightInteractionStore(InMemoryKeyValueStore()), null)
        val day = reader.compareDays.first { it.dayKey == yesterday }
        assertEquals(4, day.forecast)
        // The note was added at MoodLevel.low, and the test expects that to read back as 1.
        assertEquals(1, day.recorded)
        val today = reader.compareDays.first { it.isToday }
        // No note was added today, so today has a day entry with no recorded mood.
        assertNull(today.recorded)
    }
}
