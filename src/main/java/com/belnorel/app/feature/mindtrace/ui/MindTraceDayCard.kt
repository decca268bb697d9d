/*
 * Draws one day of a mood journal as a Compose card, along with the reusable trace row, fold
 * toggle and fade-in wrapper. MindTraceDayCard splits the day's traces into the first TodayAction
 * record and everything else. It passes the forecast entry and that record to DayBookBlock, lists
 * the day's notes with optional edit and delete buttons, and then lists the other traces as
 * compact MindTraceRow items. Local showAll state, keyed by day, decides how many traces show, and
 * MindTraceFoldToggle flips it. compareLine builds the sentence that compares the first note's
 * level with the forecast level.
 */
package com.belnorel.app.feature.mindtrace.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.easeOut
import com.belnorel.app.design.pressable
import com.belnorel.app.design.plainClickable
import com.belnorel.app.feature.mindtrace.MindTraceAnalytics
import com.belnorel.app.feature.mindtrace.data.MindTraceText
import com.belnorel.app.feature.mindtrace.data.MoodForecastEntry
import com.belnorel.app.feature.mindtrace.data.MoodJournalInsight
import com.belnorel.app.feature.mindtrace.data.MoodJournalStore
import com.belnorel.app.feature.mindtrace.data.MoodLevel
import com.belnorel.app.feature.mindtrace.data.MoodNote
import com.belnorel.app.shared.AppLightInteractionKind
import com.belnorel.app.shared.AppLightInteractionRecord

/** 是否让 FoldReveal 做入场动画，默认否. */
val LocalFoldAnimate: ProvidableCompositionLocal<Boolean> = compositionLocalOf { false }

/** 折叠展开的入场：延迟 140ms 后 0.2s 淡入（easeOut）；LocalFoldAnimate 为 false 时直接显示. 退场不做. */
@Composable
internal fun FoldReveal(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    // The local is read when the composable is first composed; because entered is remembered
    // without a key, a later change to LocalFoldAnimate does not restart the fade.
    val animate = LocalFoldAnimate.current
    // When animating is off, entered starts true, so the first target is 1f and
    // animateFloatAsState begins fully opaque with nothing to animate. When it is on, entered
    // starts false and alpha starts at 0f.
    val entered = remember { mutableStateOf(!animate) }
    // Runs once after the first composition and flips the target to 1f, which starts the 200ms
    // tween after its 140ms delay. When entered was already true, this changes nothing.
    LaunchedEffect(Unit) { entered.value = true }
    // 无位移只 fade
    val a by animateFloatAsState(
        targetValue = if (entered.value) 1f else 0f,
        animationSpec = tween(200, 140, easeOut),
        label = "foldReveal",
    )
    // Only alpha changes, so the content keeps its full layout size while it is invisible.
    Box(modifier = modifier.alpha(a), contentAlignment = Alignment.TopStart) { content() }
}

/** 折叠按钮：展开时「收起」，收起时「还有 N 处，展开」，带箭头，水平居中. */
@Composable
internal fun MindTraceFoldToggle(count: Int, expanded: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // The whole full-width row is the press target, with a minimum height of 32dp so the small
    // label stays easy to hit.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 32.dp)
            .pressable(onClick = onClick),
        horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The collapsed label shows the hidden count formatted by MoodJournalInsight.cn. The
        // caller passes that count, for example 2 when a day has 5 traces and 3 are shown.
        MtText(if (expanded) "收起" else "还有${MoodJournalInsight.cn(count)}处，展开", style = TodayType.serifFixed(12f), color = BiographyStyle.ink2)
        MindTraceSfSymbolIcon(if (expanded) MindTraceSfSymbol.chevronUp else MindTraceSfSymbol.chevronDown, 9.dp, BiographyStyle.ink3, strokeScale = 2.2f)
    }
}

/**
 * One interaction record laid out as glyph, title with optional detail, and clock time. Compact
 * mode shrinks the font, padding and glyph and limits the title to one line with no detail.
 */
@Composable
internal fun MindTraceRow(record: AppLightInteractionRecord, modifier: Modifier = Modifier, compact: Boolean = false) {
    // The glyph box height is 1.448 times this size, giving about 18.8dp in compact mode at 13f
    // and about 20.3dp otherwise at 14f.
    val fontSize = if (compact) 13f else 14f
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = if (compact) 5.dp else 7.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // 图标格高随字号，上提 1dp
        Box(
            modifier = Modifier
                .width(14.dp)
                .height((1.448f * fontSize).dp)
                .offset(y = (-1).dp),
            contentAlignment = Alignment.Center,
        ) {
            // The glyph is chosen from the record's kind, not from its title.
            MindTraceGlyphIcon(MindTraceText.glyph(record.kind), if (compact) 10.dp else 11.dp, BiographyStyle.ink3, strokeScale = 2.0f)
        }
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // The title is passed through MindTraceText.tidy first and may wrap to two lines only
            // in non-compact mode.
            MtText(MindTraceText.tidy(record.title), style = TodayType.serif(fontSize, !compact), color = BiographyStyle.ink, modifier = Modifier.fillMaxWidth(), maxLines = if (compact) 1 else 2)
            // Detail appears only when it is not empty and is not identical to the title, so a
            // record whose detail repeats its title shows a single line.
            if (!compact && record.detail.isNotEmpty() && record.detail != record.title) {
                MtText(record.detail, style = TodayType.serif(12f), color = BiographyStyle.ink3, maxLines = 1)
            }
        }
        // The time text after this spacer is shifted down by (fontSize − 11) × 1.16dp: 2.32dp at
        // 13f and 3.48dp at 14f.
        Spacer(Modifier.width(8.dp))
        // 时间按字号差下压
        MtText(MindTraceText.clockWord(record.occurredAt.toInstant()), style = TodayType.serifFixed(11f), color = BiographyStyle.ink3, modifier = Modifier.offset(y = ((fontSize - 11f) * 1.16f).dp))
    }
}

/**
 * Edit and delete buttons for one note. Each button exists only when its callback is non-null, so
 * passing both as null draws an empty row.
 */
@Composable
private fun NoteActions(note: MoodNote, onEdit: ((MoodNote) -> Unit)?, onDelete: ((MoodNote) -> Unit)?) {
    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        // Each tap first logs an analytics click, then hands the note to the caller's callback.
        // This composable does not change the note itself.
        if (onEdit != null) {
            Box(
                modifier = Modifier
                    .size(width = 34.dp, height = 28.dp)
                    .plainClickable { MindTraceAnalytics.click("note_actions_edit"); onEdit(note) },
                contentAlignment = Alignment.Center,
            ) { MindTraceSfSymbolIcon(MindTraceSfSymbol.pencil, 12.dp, BiographyStyle.ink3, strokeScale = 1.6f) }
        }
        if (onDelete != null) {
            Box(
                modifier = Modifier
                    .size(width = 34.dp, height = 28.dp)
                    .plainClickable { MindTraceAnalytics.click("note_actions_delete"); onDelete(note) },
                contentAlignment = Alignment.Center,
            ) { MindTraceSfSymbolIcon(MindTraceSfSymbol.xmark, 11.dp, BiographyStyle.ink3, strokeScale = 1.6f) }
        }
    }
}

/**
 * A single-line vermilion tag that shows the completion time of a TodayAction record. softWrap is
 * false, so it never breaks across lines.
 */
@Composable
private fun DoneTag(item: AppLightInteractionRecord, fontSize: Float, modifier: Modifier = Modifier, padH: Float, padV: Float) {
    // The border is applied before the padding, so padH and padV space the text inside the
    // outline.
    MtText(
        "做到了 · ${MindTraceText.clockWord(item.occurredAt.toInstant())}",
        style = TodayType.serifFixed(fontSize),
        color = BiographyStyle.vermilion,
        maxLines = 1,
        softWrap = false,
        modifier = modifier
            .border(0.8.dp, BiographyStyle.vermilion.copy(alpha = 0.7f), RoundedCornerShape(4.dp))
            .padding(horizontal = padH.dp, vertical = padV.dp),
    )
}

/** 日页卡：日书预报、当天心情记录与痕迹目录；未到的天只提示，痕迹超过 3 条可折叠. hideCompare 为 true 时不显示记录与日书的对比行. */
@Composable
internal fun MindTraceDayCard(
    dayKey: String,
    notes: List<MoodNote>,
    traces: List<AppLightInteractionRecord>,
    entry: MoodForecastEntry?,
    isToday: Boolean,
    store: MoodJournalStore,
    modifier: Modifier = Modifier,
    hideCompare: Boolean = false,
    onEdit: ((MoodNote) -> Unit)? = null,
    onDelete: ((MoodNote) -> Unit)? = null,
) {
    // 展开状态按天重置
    var showAll by remember(dayKey) { mutableStateOf(false) }
    // Compares the day keys as strings, so future days are detected correctly only when keys sort
    // lexically in date order.
    val isFuture = dayKey > MoodJournalStore.dayKey()
    // Only the first TodayAction record feeds the done tag, while others drops every TodayAction
    // record. Any further TodayAction records on the same day appear in neither place.
    val todayTrace = traces.firstOrNull { it.kind == AppLightInteractionKind.TodayAction }
    val others = traces.filterNot { it.kind == AppLightInteractionKind.TodayAction }
    // This may be null; the header then falls back to showing the raw dayKey.
    val dayInstant = MoodJournalStore.date(dayKey)
    // 超过 3 条默认只显示前 3 条，展开后最多 30 条
    val visibleOthers = if (others.size > 3 && !showAll) others.take(3) else others.take(30)
    // The same continuous-corner shape is used for the paper-deep background, so the clip matches
    // the corners.
    val cardShape = ContinuousRoundedRectShape(12.dp)
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(BiographyStyle.paperDeep, cardShape)
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        MtText(dayInstant?.let { MindTraceText.dayWord(it) } ?: dayKey, style = TodayType.serif(14f), color = BiographyStyle.ink)
        // With no forecast entry, the day book block is skipped entirely, and the message branch
        // below picks the no-entry wording.
        if (entry != null) {
            DayBookBlock(entry, isToday, isFuture, hideCompare, todayTrace)
        }
        when {
            // A future day shows only this hint, even if notes exist for it.
            isFuture -> MtText("还没到这天，日书先替你看着；到了再来记。", style = TodayType.serif(12f), color = BiographyStyle.ink3)
            notes.isEmpty() -> MtText(
                when {
                    // The message depends on whether a forecast exists, then on whether the day is
                    // today. Only the past-day wording with no forecast tells the user it is fine
                    // not to backfill.
                    entry == null -> if (isToday) "今天还没记心情。" else "这天没记心情。不补，也不要紧。"
                    isToday -> "这是参考，今天的天等你来拨。"
                    else -> "这天你没记心情，上面只是那天的天。"
                },
                style = TodayType.serif(12f), color = BiographyStyle.ink3,
            )
            else -> {
                // Every note gets its own row, in the order given.
                notes.forEach { note ->
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        TodayMoodFace(note.level, 16.dp, BiographyStyle.ink, Modifier.padding(top = 1.dp))
                        Column(
                            modifier = Modifier.weight(1f),
                            verticalArrangement = Arrangement.spacedBy(2.dp),
                        ) {
                            // The headline is the mood word alone, or the mood word followed by
                            // the note's words joined with "、" when there are any.
                            MtText(if (note.words.isEmpty()) note.moodLevel.word else "${note.moodLevel.word} · ${note.words.joinToString("、")}", style = TodayType.serif(13f), color = BiographyStyle.ink)
                            // Free text is tidied and shown only when non-empty.
                            if (note.text.isNotEmpty()) MtText(MindTraceText.tidy(note.text), style = TodayType.serif(13f), color = BiographyStyle.ink2, modifier = Modifier.fillMaxWidth(), lineSpacing = 3f)
                        }
                        // 只有 store 里存在的记录才可编辑、删除
                        if (store.note(note.id) != null) NoteActions(note, onEdit, onDelete)
                    }
                }
                // 首条记录与日书的对比
                notes.firstOrNull()?.let { first ->
                    if (!hideCompare && entry != null) {
                        // The comparison uses only the first note, and it appears only when
                        // comparing is allowed and a forecast exists. minScale lets the text
                        // shrink to 85% so it stays on one line.
                        MtText(compareLine(isToday, first.level, entry), style = TodayType.serif(12f), color = BiographyStyle.ink3, maxLines = 1, minScale = 0.85f)
                    }
                }
            }
        }
        // 痕迹目录：超过 3 条时折叠
        if (visibleOthers.isNotEmpty()) {
            // A hairline separates the note section from the trace list whenever any trace is
            // visible.
            HairRule()
            Column {
                visibleOthers.forEach { item -> MindTraceRow(item, compact = true) }
            }
            // The toggle depends on the full count, so it stays visible after expanding and shows
            // "收起" to collapse again.
            if (others.size > 3) {
                MindTraceFoldToggle(others.size - 3, showAll) {
                    // showAll is remembered per dayKey, so switching days resets the list to
                    // collapsed.
                    showAll = !showAll
                }
            }
        }
    }
}

/** 日书块：日书说的心情与天气、headline、正文、一件事及完成标记. */
@Composable
private fun DayBookBlock(entry: MoodForecastEntry, isToday: Boolean, isFuture: Boolean, hideCompare: Boolean, todayTrace: AppLightInteractionRecord?) {
    // 非今天把 headline 的「今天」换成「这天」；今天把 plain 的「这天」换成「今天」
    val headline = entry.headline?.let { if (isToday) it else it.replace("今天", "这天") }
    // A null headline or body stays null here and is skipped below, just like an empty string.
    val plain = entry.plain?.let { if (isToday) it.replace("这天", "今天") else it }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        TodayMoodFace(entry.level, 16.dp, BiographyStyle.ink, Modifier.padding(top = 1.dp), true)
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                // "日书说" is used for today and future days, and "那天日书说" for past days. The weather
                // word is appended after " · " only when it is non-empty.
                MtText("${if (isToday || isFuture) "日书说" else "那天日书说"}「${entry.word}」${if (entry.weatherWord.isEmpty()) "" else " · ${entry.weatherWord}"}", style = TodayType.serif(13f), color = BiographyStyle.ink)
                // When comparing is hidden, the sample tag is shown in its place beside the
                // forecast word.
                if (hideCompare) MindTraceSampleTag()
            }
            headline?.takeIf { it.isNotEmpty() }?.let { MtText(MindTraceText.tidy(it), style = TodayType.serif(12.5f), color = BiographyStyle.ink2, modifier = Modifier.fillMaxWidth(), lineSpacing = 3f) }
            plain?.takeIf { it.isNotEmpty() }?.let { MtText(MindTraceText.tidy(it), style = TodayType.serif(12.5f), color = BiographyStyle.ink2, modifier = Modifier.fillMaxWidth(), lineSpacing = 3f) }
            // The "一件事" row appears only for a non-empty action. The done tag inside it depends
            // only on whether the day has a TodayAction record.
            entry.actionDo?.takeIf { it.isNotEmpty() }?.let { actionDo ->
                // 一行内按基线对齐
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                    BaselineText("一件事", TodayType.serifFixed(10.5f), BiographyStyle.ink3)
                    BaselineText(MindTraceText.tidy(actionDo), TodayType.serif(12.5f), BiographyStyle.ink, Modifier.weight(1f))
                    Spacer(Modifier.width(4.dp))
                    // The tag uses a 10.5f font with 6dp horizontal and 2dp vertical padding,
                    // sized to sit beside the 10.5f label.
                    todayTrace?.let { DoneTagBaseline(it, 10.5f, 6f, 2f) }
                }
            }
        }
    }
}

/**
 * Wraps the text with alignByBaseline, which exists only inside a RowScope. As a result, the
 * label, the action text and the done tag share one baseline instead of aligning by their tops.
 */
@Composable
private fun RowScope.BaselineText(text: String, style: TextStyle, color: Color, modifier: Modifier = Modifier) {
    MtText(text, style = style, color = color, modifier = modifier.alignByBaseline())
}

@Composable
private fun RowScope.DoneTagBaseline(record: AppLightInteractionRecord, fontSize: Float, padH: Float, padV: Float) {
    // This gives the bordered tag the same baseline alignment, so its text lines up with the
    // action text despite the tag's padding.
    DoneTag(record, fontSize, Modifier.alignByBaseline(), padH, padV)
}

/**
 * Compares the raw recorded level with the forecast level. For example, recorded 4 against a
 * forecast of 3 produces the "比日书说的亮" sentence, and equal values produce "对上了".
 */
private fun compareLine(isToday: Boolean, recorded: Int, f: MoodForecastEntry): String {
    val prefix = if (isToday) "今天你记的是" else "那天你记的是"
    // Only the displayed word goes through MoodLevel.clamping; the comparisons below use the
    // unclamped value.
    val recordedWord = MoodLevel.clamping(recorded).word
    return when {
        recorded > f.level -> "${prefix}「$recordedWord」，比日书说的亮。"
        recorded < f.level -> "${prefix}「$recordedWord」，比日书说的沉些。"
        else -> "${prefix}「$recordedWord」，和日书说的对上了。"
    }
}
