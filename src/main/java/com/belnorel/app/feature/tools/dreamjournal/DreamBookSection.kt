/*
 * Renders the dream journal's history card in Compose as a titled paper sheet. Depending on how
 * many records the view model holds, it shows an empty or loading message, a three-dot progress
 * row, or filter chips with a recurring-words strip, followed by a foldable list of record rows.
 * All state except the local expand flag is read from DreamJournalViewModel: history,
 * filteredHistory, bookFilter, recurringWords, the loading flags and the current record id. Row
 * taps and the long-press delete action go up through onOpen and onDelete.
 */
package com.belnorel.app.feature.tools.dreamjournal

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.LocalAppContentIsActive
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.easeInOut
import com.belnorel.app.design.plainClickable
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.biography.ink.BiographyInk
import com.belnorel.app.feature.biography.ink.BiographyInkDeerView
import com.belnorel.app.feature.season.nonEmpty
import com.belnorel.app.feature.season.support.BiographyChip
import com.belnorel.app.feature.season.support.BiographyChipStyle
import com.belnorel.app.feature.season.support.BiographyFlow
import com.belnorel.app.ink.InkDaylight
import com.belnorel.app.ink.InkGlyph
import com.belnorel.app.ink.InkGlyphKind
import com.belnorel.app.ink.InkGlyphWeight
import com.belnorel.app.shared.AppActionItem
import com.belnorel.app.shared.AppActionRole
import com.belnorel.app.shared.appTapOrLongPressMenu

/** 梦境录：少于三条时不显示筛选；超过五条时可展开、收起。 */
@Composable
fun DreamBookSection(
    viewModel: DreamJournalViewModel,
    onOpen: (ToolDreamHistory) -> Unit,
    onDelete: (ToolDreamHistory) -> Unit,
    modifier: Modifier = Modifier
) {
    // The expand flag lives only in this composition, not in the view model, so the list starts
    // folded whenever the section is recomposed from scratch.
    var showsAll by remember { mutableStateOf(false) }
    // Animating content size over 250 ms smooths the height change when the list expands, folds,
    // or shrinks after a filter switch.
    DreamSheet(modifier = modifier.animateContentSize(tween(250, easing = easeInOut))) {
        DreamCardTitle(viewModel.t("secBook", "梦境录"), trailing = { DreamBookCountLambda(viewModel) })
        // Branches by record count: 0 records shows EmptyLine, 1 or 2 show GrowLine, and 3 or more
        // show the filters, plus the recurring strip only while that filter is selected.
        when {
            viewModel.history.isEmpty() -> EmptyLine(viewModel)
            viewModel.history.size < FILTER_THRESHOLD -> GrowLine(viewModel)
            else -> {
                // Each chip tap resets the flag, so a newly chosen filter always starts folded to
                // five rows.
                Filters(viewModel) { showsAll = false }
                if (viewModel.bookFilter == DreamJournalViewModel.BookFilter.recurring) RecurringLine(viewModel)
            }
        }
        // The list appears for any non-empty history, whichever branch ran above; BookList itself
        // decides whether filtering applies.
        if (viewModel.history.isNotEmpty()) BookList(viewModel, showsAll, { showsAll = !showsAll }, onOpen, onDelete)
    }
}

/** 纸底卡片：纸面、内容列和一圈白色细描边。 */
@Composable
fun DreamSheet(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // The shape is used only for the white outline drawn on top.
    val shape = ContinuousRoundedRectShape(BiographyStyle.pageRadius)
    Box(modifier.fillMaxWidth()) {
        // matchParentSize lets the paper follow the column's measured height without taking part
        // in measuring it.
        DreamPaperSurface(Modifier.matchParentSize())
        Column(
            modifier = Modifier.fillMaxWidth().padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) { content() }
        // 描边叠在整张纸面之上。
        Box(
            Modifier
                .matchParentSize()
                .border(0.8.dp, Color.White.copy(alpha = 0.7f), shape),
        )
    }
}

/**
 * Shown only for an empty history. While the book is loading it shows a fixed loading sentence and
 * hides the progress dots. Afterwards it shows the localized empty text and a GrowLine with zero
 * filled dots.
 */
@Composable
private fun EmptyLine(model: DreamJournalViewModel) {
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            DreamDeerLying(28f, Modifier.size(width = 28.dp, height = 26.dp).alpha(0.9f))
            DreamGentleText(
                if (model.isLoadingBook) "正在翻梦境录……" else model.t(
                    "bookEmpty",
                    "这里还空着。记下第一个梦，它会出现在这里。"
                ),
                size = 14f, color = BiographyStyle.ink2, spacing = 4f,
            )
        }
        if (!model.isLoadingBook) GrowLine(model)
    }
}

/** 记梦成长：进度点加一句轻提示。 */
@Composable
private fun GrowLine(model: DreamJournalViewModel) {
    // The count is capped at FILTER_THRESHOLD. With 2 records, dots 0 and 1 are filled and dot 2
    // is only outlined.
    val have = minOf(model.history.size, FILTER_THRESHOLD)
    // Merging descendants makes the dots and the hint read as one accessibility node.
    Row(
        modifier = Modifier.semantics(mergeDescendants = true) {},
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Row(
            modifier = Modifier.padding(top = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(5.dp),
        ) {
            // Three dots, matching FILTER_THRESHOLD. Filled dots get a transparent border and
            // empty ones a transparent fill, so every dot keeps the same 9 dp footprint.
            repeat(3) { index ->
                Box(
                    Modifier.size(9.dp).background(
                        if (index < have) BiographyStyle.vermilion.dreamOpacity(0.7f)
                        else Color.Transparent,
                        CircleShape,
                    ).border(
                        0.9.dp,
                        if (index < have) Color.Transparent
                        else BiographyStyle.ink3.dreamOpacity(0.55f),
                        CircleShape,
                    )
                )
            }
        }
        DreamGentleText(
            model.t(
                "bookGrow",
                "记得越多，常来的东西越清楚，比如「水 ×3」。"
            ),
            size = 12f, color = BiographyStyle.ink3, spacing = 3f,
        )
    }
}

/**
 * The three chips appear in a fixed order (all, recurring, favorites), and all of them share the
 * same fold-resetting callback.
 */
@Composable
private fun Filters(model: DreamJournalViewModel, onFilterChanged: () -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        FilterChip(model, DreamJournalViewModel.BookFilter.all, model.t("bookAll", "全部"), onFilterChanged)
        FilterChip(
            model,
            DreamJournalViewModel.BookFilter.recurring,
            model.t("bookRecurring", "常来的"),
            onFilterChanged,
        )
        FilterChip(
            model,
            DreamJournalViewModel.BookFilter.favorites,
            model.t("bookFavorites", "夹页"),
            onFilterChanged,
        )
    }
}

@Composable
private fun FilterChip(model: DreamJournalViewModel, filter: DreamJournalViewModel.BookFilter, label: String, onFilterChanged: () -> Unit) {
    // A chip counts as selected when the model's current filter equals its own. This drives both
    // the accent style and the selected semantics flag.
    val selected = model.bookFilter == filter
    // On click it logs the event first, then writes the filter to the model, then runs the
    // callback that folds the list.
    BiographyChip(
        text = label, style = if (selected) BiographyChipStyle.Accent else BiographyChipStyle.Plain,
        modifier = Modifier
            .plainClickable(onClick = {
                Analytics.click("filter_chip_book_filter")
                model.bookFilter = filter
                onFilterChanged()
            })
            .semantics { this.selected = selected },
    )
}

@Composable
private fun RecurringLine(model: DreamJournalViewModel) {
    // Each entry destructures into a word and its occurrence count.
    val words = model.recurringWords
    // With no recurring words, it shows an encouragement line and returns before the flow layout
    // is built.
    if (words.isEmpty()) {
        DreamGentleText("还没有反复出现的东西。多记几个，常来的自己会显出来。", size = 13f, color = BiographyStyle.ink3, spacing = 3f)
        return
    }
    BiographyFlow(Modifier, 8.dp, 8.dp) {
        // At most ten words are shown. Each becomes a pill such as a bold word followed by ×3.
        words.take(10).forEach { (word, n) ->
            Row(
                Modifier
                    .background(BiographyStyle.paperDeep.dreamOpacity(0.7f), CircleShape)
                    .padding(horizontal = 10.dp, vertical = 5.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(word, color = BiographyStyle.ink, softWrap = false, maxLines = 1, style = TodayType.serifFixed(12f, bold = true))
                Text("×$n", color = BiographyStyle.ink3, softWrap = false, maxLines = 1, style = TodayType.serifFixed(10f))
            }
        }
    }
}

@Composable
private fun BookList(
    model: DreamJournalViewModel, showAll: Boolean, onToggle: () -> Unit,
    onOpen: (ToolDreamHistory) -> Unit, onDelete: (ToolDreamHistory) -> Unit,
) {
    // Below three records no filters are shown, so the full history is used. Otherwise the list
    // follows the selected filter through filteredHistory.
    val list = if (model.history.size < FILTER_THRESHOLD) model.history else model.filteredHistory
    // An empty list can only come from filtering. The favorites filter gets its own hint about
    // bookmarking, and every other filter gets a general one.
    if (list.isEmpty()) {
        Text(
            if (model.bookFilter == DreamJournalViewModel.BookFilter.favorites) "夹页里还没有梦。翻过梦书后点书签，就收进来了。"
            else "这一类里还没有。",
            color = BiographyStyle.ink3, style = TodayType.serif(13f),
        )
        return
    }
    // Unless expanded, only the first FOLD_COUNT rows show. For example, 8 records display 5.
    val visible = if (showAll) list else list.take(FOLD_COUNT)
    Column(verticalArrangement = Arrangement.Top) {
        visible.forEachIndexed { index, item ->
            BookRow(model, item, onOpen, onDelete)
            // A hairline divider goes between rows only, never after the last one.
            if (index < visible.size - 1) {
                Box(Modifier.padding(vertical = 10.dp).fillMaxWidth().height(0.6.dp).background(BiographyStyle.hair))
            }
        }
    }
    // The toggle appears only when there are more than five items. With 8 items and the list
    // folded, it reads 还有 3 个; when expanded, it reads 收起.
    if (list.size > FOLD_COUNT) {
        Text(
            if (showAll) "收起" else "还有 ${list.size - 5} 个",
            modifier = Modifier.plainClickable(onClick = {
                Analytics.click("list_shows_all_toggle")
                onToggle()
            }),
            color = BiographyStyle.vermilion, style = TodayType.serifFixed(12f, bold = true),
        )
    }
}

@Composable
private fun BookRow(
    model: DreamJournalViewModel, item: ToolDreamHistory,
    onOpen: (ToolDreamHistory) -> Unit, onDelete: (ToolDreamHistory) -> Unit,
) {
    // Marks the row whose id matches the model's current record. Its date turns vermilion, and
    // while a record is opening its arrow becomes a spinner.
    val opening = model.currentRecordID == item.id
    // Newlines become spaces so the snippet flows within its one- or two-line limit, and a null
    // dream text becomes an empty string.
    val raw = (item.dreamText ?: "").replace("\n", " ")
    // When core is null, the row has no title line, the snippet gets two lines instead of one, and
    // the menu subtitle and spoken description fall back to the date and the raw text.
    val core = item.result?.coreTheme?.nonEmpty
    // Bookmark status is looked up by the dream text rather than by the record id.
    val mark = model.isFavorited(item.dreamText)
    val dayText = DreamJournalViewModel.dayLabel(item.createdAt)
    // A tap opens the record. A long press shows a menu titled 梦境录 with a single destructive
    // delete action that calls onDelete.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .appTapOrLongPressMenu({ onOpen(item) }, "梦境录", core ?: dayText, { listOf(AppActionItem(model.t("btnDelete", "删掉这条"), "trash", AppActionRole.Destructive, { onDelete(item) })) })
            .semantics { contentDescription = ChineseScript.display("$dayText，${core ?: raw}") },
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            dayText, modifier = Modifier.width(58.dp),
            color = if (opening) BiographyStyle.vermilion else BiographyStyle.ink2,
            style = TodayType.serifFixed(12f, bold = true), maxLines = 1,
        )
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            if (core != null) Text(core, color = BiographyStyle.ink, style = TodayType.serif(15f, bold = true), maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(
                raw,
                color = BiographyStyle.ink2, style = TodayType.serif(13f).withLineSpacing(3f),
                maxLines = if (core == null) 2 else 1, overflow = TextOverflow.Ellipsis,
            )
        }
        if (mark) DreamSymbol("bookmark.fill", 11.dp, BiographyStyle.vermilion.dreamOpacity(0.8f))
        // The spinner replaces the forward arrow only when this row is the current record and the
        // model reports that it is opening one.
        if (model.isOpeningRecord && opening) {
            CircularProgressIndicator(modifier = Modifier.size(12.dp), strokeWidth = 1.5.dp, color = BiographyStyle.ink3)
        } else {
            InkGlyph(InkGlyphKind.Forward, Modifier, 11.dp, InkGlyphWeight.Semibold, color = BiographyStyle.ink3)
        }
    }
}

@Composable
fun DreamDeerLying(size: Float, modifier: Modifier = Modifier) {
    // The daylight phase is captured once per composition, so the deer's look does not change on
    // recomposition. Its animation runs only while LocalAppContentIsActive is true.
    val phase = remember { InkDaylight.phase() }
    BiographyInkDeerView(lying = true, phase = phase, termIndex = BiographyInk.termIndex(0, true), sizeDp = size, modifier = modifier, animate = LocalAppContentIsActive.current)
}

/**
 * Three records turn on the filters and the recurring strip, and the list folds to five rows.
 */
private const val FILTER_THRESHOLD = 3
private const val FOLD_COUNT = 5
