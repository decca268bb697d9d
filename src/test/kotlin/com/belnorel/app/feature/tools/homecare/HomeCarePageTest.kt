/*
 * Renders HomeCarePage with a fixed clock and an in-memory AppLightInteractionStore, then taps
 * controls by content description and reads back the HomeCareDaily records owned by p1. The first
 * two tests go through the UI, so each tap has to settle before the store is read. The third test
 * skips the UI: it seeds an old-style record, runs the migration and then asks
 * HomeCareLogic.lights how the kitchen's light changes over the days that follow.
 */
package com.belnorel.app.feature.tools.homecare

import android.app.Application
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.belnorel.app.feature.season.SeasonArchive
import com.belnorel.app.shared.AppLightInteractionKind
import com.belnorel.app.shared.AppLightInteractionStore
import com.belnorel.app.shared.InMemoryKeyValueStore
import com.belnorel.app.shared.LocalReduceMotionOverride
import java.time.Duration
import java.time.Instant
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** X5: an area marked as cared for today (and undone), the term task, and the journal that keeps them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HomeCarePageTest {
    @get:Rule val compose = createComposeRule()

    /**
     * A fixed instant, used both as the page's nowProvider and as the season archive's time.
     */
    private val now = Instant.parse("2026-03-10T02:00:00Z")
    private val store = AppLightInteractionStore(InMemoryKeyValueStore())
    /**
     * Only daily-care records for owner p1 are counted, whichever area or term task they belong
     * to.
     */
    private fun careRecords() = store.records.value.filter { it.kind == AppLightInteractionKind.HomeCareDaily && it.ownerID == "p1" }

    private fun show() {
        val archive = SeasonArchive(now, "惊蛰", "", "", "二", true, null, null)
        compose.setContent {
            // The ink scene animates on every frame unless motion is reduced, so Compose would never idle.
            CompositionLocalProvider(LocalReduceMotionOverride provides true) {
                HomeCarePage(
                    seasonArchive = archive,
                    ownerID = "p1",
                    onOpenCompass = {},
                    onOpenHomeArrangement = {},
                    lightStore = store,
                    nowProvider = { now },
                )
            }
        }
    }

    private fun tap(description: String) {
        // The first matching node is scrolled into view before the click, and waitForIdle lets the
        // store write finish before anything is asserted.
        compose.onAllNodesWithContentDescription(description).onFirst().performScrollTo().performClick()
        compose.waitForIdle()
    }

    @Test
    fun doneThenUndoOnTheSelectedArea() {
        show()
        // Entryway is the area selected when the page opens; one tap leaves exactly one record,
        // whose payload names that area.
        tap("记下今天照看了进门处")
        val record = careRecords().single()
        assertEquals(HomeCareArea.Entryway.id, HomeCareCompletionPayload.decode(record.value)!!.areaID)

        // The same button now carries a different description; tapping it removes the record,
        // leaving the list empty.
        tap("今天已照看进门处，再点取消")
        assertEquals(emptyList<Any>(), careRecords())
    }

    @Test
    fun anotherAreaAndTheTermTaskAreKeptInTheJournal() {
        show()
        // Choosing the kitchen first changes which area the done button records.
        tap("厨房")
        tap("记下今天照看了厨房")
        tap("记下这个节气的一件事做到了")
        // Term-task records are told apart by a subjectID starting with "term|"; all the rest are
        // area records.
        val (term, area) = careRecords().partition { it.subjectID.startsWith("term|") }
        assertEquals(HomeCareArea.Kitchen.id, HomeCareCompletionPayload.decode(area.single().value)!!.areaID)
        assertEquals("惊蛰 · 家里一件事", term.single().title)
        // The journal section shows the term record by its title.
        compose.onNodeWithText("这个家的近记").assertExists()
        compose.onNodeWithText("惊蛰 · 家里一件事", substring = true).assertExists()
    }

    @Test
    fun legacyDayKeyedRecordsMoveToAreaKeysAndLightFadesWithDays() {
        val payload = HomeCareCompletionPayload(HomeCareArea.Kitchen.id, "kitchen-clear-sink", "晨", "惊蛰", changeSummary = "水槽收净")
        // Migration reads today's day key from the clock.
        val today = Instant.now()
        val day = AppLightInteractionStore.dayKey(today)
        // An old-style record whose subjectID is only the day key.
        store.record(AppLightInteractionKind.HomeCareDaily, "p1", day, "厨房", "水槽收净", payload.encodedValue, Date.from(today))

        homeCarePageMigrateLegacyCompletions(store, "p1")
        // After migration the key becomes "day|areaID", for example "<day>|" followed by the
        // kitchen's id.
        assertEquals(listOf("$day|${HomeCareArea.Kitchen.id}"), careRecords().map { it.subjectID })

        val lights = { at: Instant -> HomeCareLogic.lights(careRecords(), at)[HomeCareArea.Kitchen] }
        // Age sets the light: Today on the same day, Recent after 3 days, Faint after 4, and None
        // after 11. An area with no record, such as Desk, is None.
        assertEquals(HomeCareRoomLight.Today, lights(today))
        assertEquals(HomeCareRoomLight.Recent, lights(today + Duration.ofDays(3)))
        assertEquals(HomeCareRoomLight.Faint, lights(today + Duration.ofDays(4)))
        assertEquals(HomeCareRoomLight.None, lights(today + Duration.ofDays(11)))
        assertEquals(HomeCareRoomLight.None, HomeCareLogic.lights(careRecords(), today)[HomeCareArea.Desk])
    }
}
