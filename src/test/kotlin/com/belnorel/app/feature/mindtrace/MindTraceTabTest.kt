package com.belnorel.app.feature.mindtrace

import android.content.Context
import android.provider.Settings
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.belnorel.app.core.api.MoodDayBookRange
import com.belnorel.app.feature.mindtrace.data.MindTraceClock
import com.belnorel.app.feature.mindtrace.data.MindTraceProfile
import com.belnorel.app.feature.mindtrace.data.MoodJournalStore
import com.belnorel.app.feature.mindtrace.data.MoodLevel
import java.nio.file.Files
import java.time.Instant
import java.time.ZoneId
import java.time.ZoneOffset
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MindTraceTabTest {
    @get:Rule
    val rule = createComposeRule()

    private val dir = Files.createTempDirectory("moodjournal").toFile()
    private lateinit var store: MoodJournalStore
    private val profile = MindTraceProfile("p1", "阿青", null)

    @Before
    fun setUp() {
        MindTraceClock.zone = ZoneOffset.UTC
        MindTraceClock.nowProvider = { Instant.parse("2026-05-10T09:00:00Z") }
        store = MoodJournalStore(dir)
        MoodJournalStore.installForTest(store)
        // The pet and the scene animate on every frame unless the system reduces motion, so Compose would never idle.
        Settings.Global.putFloat(ApplicationProvider.getApplicationContext<Context>().contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
    }

    @After
    fun tearDown() {
        MindTraceClock.zone = ZoneId.systemDefault()
        MindTraceClock.nowProvider = { Instant.now() }
    }

    private fun showTab(onStage: (String?) -> Unit = {}, onMemoir: () -> Unit = {}) = rule.setContent {
        MindTraceTabView(
            profile = profile,
            isTabSelected = true,
            onCreateProfile = {},
            onOpenMoodJournal = {},
            onOpenMindfulMoment = {},
            onOpenTodayReference = {},
            onOpenDreamJournal = {},
            onOpenMoodMemoirDetail = onMemoir,
            onOpenMoodStage = onStage,
        )
    }

    private fun tap(text: String) {
        rule.mainClock.advanceTimeBy(500)
        rule.onAllNodesWithText(text).onFirst().performScrollTo().performClick()
        rule.mainClock.advanceTimeBy(500)
    }

    // M1: the today sheet of an empty day opens the compose stage for a new note.
    @Test
    fun emptyTodaySheetOpensTheComposeStage() {
        val opened = mutableListOf<String?>()
        showTab(onStage = { opened += it })
        tap("今天的天，还空着")
        assertEquals(listOf<String?>(null), opened)
    }

    // M2: with notes kept, the memoir entry shows the album invitation and opens the memoir.
    @Test
    fun memoirEntryOpensTheMemoir() {
        store.add("p1", MoodLevel.fair, listOf("松快"), emptyList(), "晴", null)
        var memoir = 0
        showTab(onMemoir = { memoir++ })
        tap("翻开心情相册")
        assertEquals(1, memoir)
    }

    // M1: today's day book shows its mood face and its "一件事" label beside the action.
    @Test
    fun dayBookRowsShowTheirLabels() {
        val today = MoodDayBookRange.Day("2026-05-10", 4, "calm", "好心情", "晴", actionDo = "出门走走")
        store.rememberForecastRange("p1", MoodDayBookRange("1", "2026-05-10", "2026-05-10", listOf(today)))
        showTab()
        rule.mainClock.advanceTimeBy(500)
        rule.onAllNodesWithText("一件事").onFirst().performScrollTo().assertIsDisplayed()
    }

    // M2: the day card's delete confirmation, asked through the port as the page asks it, runs the answer given.
    @Test
    fun deleteConfirmationRunsTheAnswerGiven() {
        val answers = mutableListOf<String>()
        rule.setContent {
            MindTracePorts.chrome.ConfirmationDialog(
                open = true, title = "删掉这一笔？", message = "", confirmText = "删掉", dismissText = "留着", destructive = true,
                onDismiss = { answers += "留着" }, onConfirm = { answers += "删掉" },
            )
        }
        listOf("删掉", "留着").forEach { rule.onAllNodesWithText(it).onFirst().performClick() }
        assertEquals(listOf("删掉", "留着"), answers)
    }
}
