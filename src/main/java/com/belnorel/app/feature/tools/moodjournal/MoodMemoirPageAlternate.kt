/*
 * Shows saved mood notes as a dated album, newest first, with an all or bright filter and an
 * opening reveal. Notes come from the journal store with forecast entries dropped, are filtered,
 * and are then sorted by parsed date. The sorted list drives the seal assignment, the date rail
 * and the album. The selection resets whenever that list changes. Tapping a note sets the opened
 * note, which shows a full-text dialog over a depth effect until it is dismissed.
 */
package com.belnorel.app.feature.tools.moodjournal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.mindtrace.MindTraceAnalytics
import com.belnorel.app.feature.mindtrace.data.MoodJournalStore
import com.belnorel.app.feature.mindtrace.data.MoodNote
import com.belnorel.app.feature.mindtrace.ui.BiographySealButton
import com.belnorel.app.feature.mindtrace.ui.MindTraceSfSymbol
import com.belnorel.app.feature.mindtrace.ui.MtText
import com.belnorel.app.shared.AppLightInteractionStore

@Composable
fun MoodMemoirPageAlternate(
    today: String,
    store: AppLightInteractionStore,
    onBack: () -> Unit,
    onOpenDiary: (MoodNote) -> Unit,
    onWriteNew: () -> Unit,
    modifier: Modifier = Modifier,
    moodStore: MoodJournalStore = remember { MoodJournalStore() }
) {
    // Keyed on today, so the screen event is logged again only when the date string changes, not
    // on every recomposition.
    LaunchedEffect(today) {
        MindTraceAnalytics.screen("mood_memoir", today)
    }
    // Loaded once per store instance, so notes saved later appear only if a different store is
    // passed. Forecast-kind entries are excluded from both filters.
    val rawNotes = remember(moodStore) { moodStore.loadNotes().filter { it.entryKind != MoodEntryKind.Forecast } }
    var filter by remember { mutableStateOf(MoodMemoirFilter.All) }
    val bright = remember(rawNotes) { rawNotes.filter { it.moodTag.isMemoirBright } }
    val all = rawNotes
    val source = when (filter) {
        MoodMemoirFilter.All -> all
        MoodMemoirFilter.Bright -> bright
    }
    // Sorted by epoch day, newest first. A date that AppDateText cannot parse maps to
    // Int.MIN_VALUE and sinks to the end. For example, notes on days 19000 and 19005 plus an
    // unparseable one order as 19005, 19000, then the unparseable note.
    val ordered = remember(source) { source.sortedByDescending { AppDateText.parse(it.date)?.toEpochDays() ?: Int.MIN_VALUE } }
    val seals = remember(ordered) { AlbumSeals.assign(ordered) }
    val rails = remember(ordered) { signedAlbumRailDays(ordered) }
    // Keyed on ordered, so a filter change produces a new list and the index restarts at 0, inside
    // the new list's bounds.
    var selected by remember(ordered) { mutableIntStateOf(0) }
    var opened by remember { mutableStateOf<MoodNote?>(null) }
    var revealDone by remember { mutableStateOf(false) }
    val hasRange = rails.isNotEmpty()
    // Not keyed on the filter, so the reveal is recomputed only when today changes or when the
    // rail gains or loses all its days. With no rail days it is Ready without asking the policy.
    // Otherwise the policy chooses Conveyor or Settle. It is asked about Conveyor mode when today
    // parses, and about AbyssSettle with a null epoch day when today does not parse.
    val reveal = remember(today, hasRange) {
        if (!hasRange) {
            AlbumRevealState.Ready
        } else if (AlbumRevealPolicy.canPlay(if (hasRange && AppDateText.parse(today) != null) AlbumRevealMode.Conveyor else AlbumRevealMode.AbyssSettle, AppDateText.parse(today)?.toEpochDays(), 14_280L, store)) {
            AlbumRevealState.Conveyor
        } else {
            AlbumRevealState.Settle
        }
    }

    Box(modifier.fillMaxSize().albumAmbient()) {
        Column(Modifier.fillMaxSize()) {
            TopBar(
                0.dp,
                hasRange,
                {
                    MindTraceAnalytics.click("mood_memoir_back")
                    onBack()
                },
                onWriteNew
            )
            // The deck depth follows whether a note is open, so the album behind the dialog
            // changes while the dialog is shown.
            DeckDepth(opened != null) {
                Column(Modifier.fillMaxSize()) {
                    Album(
                        ordered,
                        seals,
                        selected,
                        { index ->
                            selected = index
                            MindTraceAnalytics.click("mood_memoir_rail", mapOf("index" to index))
                        },
                        today,
                        { note -> opened = note },
                        onOpenDiary,
                        { next ->
                            filter = next
                            // Also resets explicitly, matching the reset that the new ordered list
                            // triggers.
                            selected = 0
                            MindTraceAnalytics.click(
                                if (next == MoodMemoirFilter.Bright) "mood_memoir_filter_bright" else "mood_memoir_filter_all"
                            )
                        },
                        onWriteNew,
                        reveal,
                        Modifier.fillMaxWidth().weight(1f).padding(horizontal = 18.dp)
                    )
                    // The second argument is true unless the reveal is Conveyor and revealDone is
                    // still false.
                    ClosingCard(
                        18.dp,
                        revealDone || reveal != AlbumRevealState.Conveyor,
                        {},
                        Modifier.padding(horizontal = 18.dp).padding(top = 24.dp, bottom = 6.dp)
                    )
                }
            }
        }
        // Dismissing clears opened, which removes the dialog and returns the deck depth to its
        // closed state.
        opened?.let { note ->
            FullTextDialog(note) { opened = null }
        }
    }
}
