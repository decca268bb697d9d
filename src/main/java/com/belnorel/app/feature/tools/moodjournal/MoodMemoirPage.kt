/*
 * Renders a page for paging through an owner's saved mood notes, narrowed by a filter, with a
 * confirm-before-delete dialog and a full-text dialog. MoodMemoirPage calls store.notes during
 * composition, filters the result through MoodMemoirLogic, and keeps the filter, page index, note
 * pending deletion and note shown in full as remembered state. Filter chips reset the index to 0,
 * while Album reports index changes and edit, delete and full-text requests back as updates to
 * that state. A delete removes the note from both the journal store and the light interaction
 * store, then clamps the index against the refreshed filtered list.
 */
package com.belnorel.app.feature.tools.moodjournal

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.snap
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.AnalyticsScreen
import com.belnorel.app.core.analytics.trackScreen
import com.belnorel.app.design.AppTheme
import com.belnorel.app.design.AppTopBarMetrics
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.LocalAppSafeInsets
import com.belnorel.app.design.LocalReduceMotion
import com.belnorel.app.design.SwiftUIAnimation
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.mindtrace.MindTraceAnalytics
import com.belnorel.app.feature.mindtrace.data.DayKeys
import com.belnorel.app.feature.mindtrace.data.MoodJournalStore
import com.belnorel.app.feature.mindtrace.data.MoodNote
import com.belnorel.app.feature.mindtrace.ui.BiographySealButton
import com.belnorel.app.feature.mindtrace.ui.MindTraceSfSymbol
import com.belnorel.app.feature.mindtrace.ui.MoodWordChip
import com.belnorel.app.feature.mindtrace.ui.MtText
import com.belnorel.app.shared.AppConfirmationDialog
import com.belnorel.app.shared.AppDialog
import com.belnorel.app.shared.AppLightInteractionKind
import com.belnorel.app.shared.AppLightInteractionStore
import kotlin.math.max
import kotlin.math.min

private const val ClosingID = "memoir-closing"

/**
 * 心情手账回看页：按过滤翻看过往的心情便笺，可编辑、删除、查看全文。
 */
@Composable
fun MoodMemoirPage(
    ownerID: String,
    lightStore: AppLightInteractionStore,
    onClose: () -> Unit,
    onEdit: (MoodNote) -> Unit,
    onWrite: () -> Unit,
    modifier: Modifier = Modifier,
    store: MoodJournalStore = MoodJournalStore.shared,
) {
    val reduceMotion = LocalReduceMotion.current
    val insets = LocalAppSafeInsets.current
    var filter by remember { mutableStateOf(MoodMemoirFilter.All) }
    var pageIndex by remember { mutableStateOf(0) }
    var pendingDelete by remember { mutableStateOf<MoodNote?>(null) }
    var fullNote by remember { mutableStateOf<MoodNote?>(null) }
    // Remembered with no keys, so the day key is taken once when the page enters composition and
    // is not refreshed while it stays shown.
    val today = remember { DayKeys.dayKey() }

    val all = store.notes(ownerID)
    // Recomputed on every recomposition from the current notes and filter, so the page index
    // always points into this list.
    val filtered = MoodMemoirLogic.filtered(all, filter)
    // 当前这页的便笺，只用来算顶部 tint 的基色。
    val clamped = pageIndex.coerceAtMost(filtered.size)
    // An index at or past the end gives no current note: with 3 filtered notes and pageIndex 5,
    // clamped is 3, current is null, and the tint falls back to level 3 at alpha 0.10 instead of
    // 0.30.
    val current = if (clamped < filtered.size) filtered[clamped] else null
    // Reduce-motion switches the color change to an instant snap; otherwise it eases over 0.5
    // seconds.
    val tint by animateColorAsState(
        targetValue = MoodMemoirLogic.tint(current?.level ?: 3).copy(
            alpha = if (current == null) 0.10f else 0.30f,
        ),
        animationSpec = if (reduceMotion) snap() else SwiftUIAnimation.easeInOut(0.5f),
        label = "memoirTint",
    )

    // Children draw in order, so the gradient sits under the content and the top bar, added last,
    // sits above both.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(BiographyStyle.paperDeep)
            .trackScreen(AnalyticsScreen.moodMemoir),
        contentAlignment = Alignment.TopStart,
    ) {
        // 顶部渐变淡染：从心情 tint 渐隐到纸底色。
        Box(
            Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.5f)
                .background(Brush.verticalGradient(listOf(tint, BiographyStyle.paperDeep.copy(alpha = 0f)))),
        )

        Column(
            Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // 为顶栏预留高度。
            Spacer(Modifier.height(insets.top + AppTopBarMetrics.height + 6.dp))

            // Checks all notes rather than the filtered list, so the chips stay visible when a
            // filter matches nothing and the user can switch back.
            if (all.isEmpty()) {
                EmptyBlock(onWrite = onWrite, modifier = Modifier.weight(1f))
            } else {
                // 过滤 chips：每个 MoodMemoirFilter 一个。
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 6.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
                    verticalAlignment = Alignment.Top,
                ) {
                    for (f in MoodMemoirFilter.entries) {
                        MoodWordChip(f.title, filter == f) {
                            filter = f
                            // The old index refers to a position in the previous filtered list, so
                            // each filter change starts again from the first page.
                            pageIndex = 0
                        }
                    }
                }

                if (filtered.isEmpty()) {
                    FilteredEmpty(filter, Modifier.weight(1f))
                } else {
                    // Album gets both the filtered list and every note, and the current filter is
                    // passed through as resetKey.
                    Album(
                        list = filtered,
                        allNotes = all,
                        index = pageIndex,
                        onIndexChange = { pageIndex = it },
                        todayKey = today,
                        onEdit = onEdit,
                        onAskDelete = { pendingDelete = it },
                        onShowFull = { fullNote = it },
                        onWrite = onWrite,
                        resetKey = filter,
                        modifier = Modifier.weight(1f),
                    )
                }
            }

            // Reserves the bottom safe inset plus 12dp so content ends above it.
            Spacer(Modifier.height(insets.bottom + 12.dp))
        }

        // 顶栏盖在内容之上。
        TopBar(topInset = insets.top, showWriteButton = all.isNotEmpty(), onClose = onClose, onWrite = onWrite)
    }

    // 删除二次确认。
    AppDialog(
        isPresented = pendingDelete != null,
        onPresentedChange = { if (!it) pendingDelete = null },
        accent = AppTheme.danger,
    ) {
        // The first callback only clears pendingDelete and dismisses; the second performs the
        // deletion.
        AppConfirmationDialog(
            "删掉这一笔？",
            "删了就没有了，这本相册会少一张。",
            { pendingDelete = null },
            {
                // Reads pendingDelete at confirm time, so if it is already null nothing is
                // removed.
                pendingDelete?.let { note ->
                    store.remove(note.id)
                    // Removing the matching light-interaction entry keeps it from outliving the
                    // deleted note.
                    lightStore.remove(AppLightInteractionKind.MoodNote, ownerID, note.id)
                    // Uses a fresh read of the store after removal: with pageIndex 4 and 3 notes
                    // left in the filter, the index becomes 3; with none left it becomes 0.
                    pageIndex = max(0, min(pageIndex, MoodMemoirLogic.filtered(store.notes(ownerID), filter).size))
                }
                // Cleared on both paths so the dialog closes whether or not a note was deleted.
                pendingDelete = null
            },
            "删掉",
            "留着",
            true,
        )
    }

    // 查看全文。
    AppDialog(
        isPresented = fullNote != null,
        onPresentedChange = { if (!it) fullNote = null },
    ) {
        // The null guard leaves the dialog body empty once fullNote has been cleared.
        fullNote?.let { note -> FullTextDialog(note) { fullNote = null } }
    }
}

// Shown when the album has no notes at all; offers to write the first one.
@Composable
private fun EmptyBlock(onWrite: () -> Unit, modifier: Modifier) {
    Column(modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        // Weights 1 above and 2 below place the content about a third of the way down the free
        // height.
        Spacer(Modifier.weight(1f))
        Column(
            verticalArrangement = Arrangement.spacedBy(18.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            MemoirSeal()
            MtText(
                "\u76f8\u518c\u8fd8\u7a7a\u7740\u3002\n\u4eca\u5929\u8bb0\u4e0b\u7684\u8fd9\u4e00\u7b14\uff0c\u5c31\u662f\u7b2c\u4e00\u5f20\u3002",
                TodayType.serif(15f),
                BiographyStyle.ink2,
                lineSpacing = 8f,
                textAlign = TextAlign.Center
            )
            BiographySealButton(
                "\u8bb0\u4eca\u5929\u8fd9\u4e00\u7b14",
                MindTraceSfSymbol.pencilLine,
                Modifier.fillMaxWidth().padding(horizontal = 60.dp)
            ) {
                // The click is logged before the write callback runs.
                MindTraceAnalytics.click("empty_block_write")
                onWrite()
            }
        }
        Spacer(Modifier.weight(2f))
    }
}

// Shown when notes exist but none match the current filter.
@Composable
private fun FilteredEmpty(filter: MoodMemoirFilter, modifier: Modifier) {
    Column(modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        Spacer(Modifier.weight(1f))
        // The Bright filter selects the first message; every other filter shows the second.
        MtText(
            if (filter == MoodMemoirFilter.Bright)
                "\u8fd8\u6ca1\u6709\u4eae\u7684\u65e5\u5b50\u88ab\u8bb0\u4e0b\u3002\n\u4f1a\u6709\u7684\u3002"
            else
                "\u8fd8\u6ca1\u6709\u5199\u8fc7\u8bdd\u7684\u65e5\u5b50\u3002\n\u60f3\u8bf4\u7684\u65f6\u5019\uff0c\u5199\u4e00\u53e5\u5c31\u597d\u3002",
            TodayType.serif(15f),
            BiographyStyle.ink2,
            lineSpacing = 8f,
            textAlign = TextAlign.Center
        )
        // Matches EmptyBlock's 1:2 split so both empty states sit at the same height.
        Spacer(Modifier.weight(2f))
    }
}
