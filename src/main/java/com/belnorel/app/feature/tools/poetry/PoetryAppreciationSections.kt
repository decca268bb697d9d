/*
 * Builds the poetry appreciation screen in Compose: a top bar whose look follows a scrim value,
 * and a paper layout of stacked sheets under it. Paper packs the library, copy state, callbacks
 * and coroutine scope into one PaperContext and hands it down to the heading, poem sheet, reading
 * tabs, pool chooser and copied-lines list. Expansion, selected tab and pool visibility are owned
 * by the caller and come in as values with change callbacks. The only state kept here is the
 * measured tab positions for the sliding indicator. Async actions such as retrying, stepping,
 * choosing a pool or reopening a copied chapter are launched on a coroutine scope, most of them
 * right after the gloss is dismissed. Small pure helpers shape text: the indent and glued tail of
 * prose, the headline size, memory-hook tips, fallback mnemonics and exam blank units.
 */
package com.belnorel.app.feature.tools.poetry

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.core.i18n.VerbatimText
import com.belnorel.app.design.AppTopBarMetrics
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.LocalAppSafeInsets
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.easeInOut
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.plainClickable
import com.belnorel.app.design.pressable
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.biography.ui.BiographyGloss
import com.belnorel.app.feature.profile.deps.BiographySealButton
import com.belnorel.app.feature.season.support.BiographyBalanced
import com.belnorel.app.feature.season.support.BiographyChip
import com.belnorel.app.feature.season.support.BiographyChipStyle
import com.belnorel.app.feature.season.support.BiographyFlow
import com.belnorel.app.feature.season.support.BiographyWaitingLine
import com.belnorel.app.feature.season.support.ShrinkText
import com.belnorel.app.ink.InkGlyph
import com.belnorel.app.ink.InkGlyphKind
import com.belnorel.app.ink.InkTopBarBackButton
import com.belnorel.app.ink.InkTopBarCapsuleButton
import com.belnorel.app.shared.AppLightInteractionRecord
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private const val COLLAPSED_LINE_COUNT = 6

@Composable
fun PoetryTopBar(
    scrim: Float,
    showBackToToday: Boolean,
    onDismiss: () -> Unit,
    onBackToToday: () -> Unit,
) {
    // The outer height is the top safe inset plus the bar height, and the Row is pushed down by
    // the same inset, so the controls sit just below the inset area.
    val insets = LocalAppSafeInsets.current
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(insets.top + AppTopBarMetrics.height),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = insets.top)
                .height(AppTopBarMetrics.height)
                .padding(horizontal = AppTopBarMetrics.horizontalPadding),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Buttons switch to their solid look once the scrim is mostly opaque.
            InkTopBarBackButton(onDismiss, solid = scrim > 0.5f)
            // The title's opacity is the scrim itself: invisible at 0, half visible at 0.5, fully
            // shown at 1, while the buttons only flip to solid once the scrim passes 0.5.
            Text(
                "诗词鉴赏",
                modifier = Modifier.alpha(scrim),
                color = BiographyStyle.ink,
                style = TodayType.serif(17f, true),
            )
            // This weighted empty Box takes all leftover width and pushes the back-to-today
            // capsule to the trailing edge; when the capsule is hidden the space simply stays
            // empty.
            Box(Modifier.weight(1f))
            // The capsule fades in and out over 250 ms whenever showBackToToday changes, and it
            // uses the same 0.5 scrim threshold as the back button for its solid look.
            AnimatedVisibility(
                visible = showBackToToday,
                enter = fadeIn(tween(250, easing = easeInOut)),
                exit = fadeOut(tween(250, easing = easeInOut)),
            ) {
                InkTopBarCapsuleButton(
                    "回到今天这首",
                    onBackToToday,
                    solid = scrim > 0.5f,
                ) { }
            }
        }
    }
}

// The paper layout of the poetry appreciation screen: the heading and the sheets for a poem entry,
// or the waiting and pool sheets when there is no entry.
@Composable
fun Paper(
    entry: PoetryEntry?,
    library: PoetryAppreciationLibrary,
    width: Dp,
    showingFullText: Boolean,
    onShowWholePoem: () -> Unit,
    showsPools: Boolean,
    onTogglePools: () -> Unit,
    onClosePools: () -> Unit,
    readingTab: PoetryReadingTabs,
    onReadingTab: (PoetryReadingTabs) -> Unit,
    isCopied: (PoetryEntry, PoetryFamousLine) -> Boolean,
    copiedRecords: List<AppLightInteractionRecord>,
    onToggleCopy: (PoetryEntry, PoetryFamousLine) -> Unit,
    onShareLine: (PoetryEntry, PoetryFamousLine) -> Unit,
    onGloss: (BiographyGloss) -> Unit,
    onDismissGloss: () -> Unit,
    onStep: (Int) -> Unit,
    onScrollToTop: () -> Unit,
    scope: CoroutineScope
) {
    // One context object replaces ten separate arguments for every child section; it is rebuilt
    // each time Paper recomposes, so children always see the current callbacks and copy records.
    val context = PaperContext(
        library,
        isCopied,
        copiedRecords,
        onToggleCopy,
        onShareLine,
        onGloss,
        onDismissGloss,
        onStep,
        onScrollToTop,
        scope
    )
    // With an entry the screen shows the heading, the poem sheet and the more sheet; without one
    // it shows the waiting sheet and a pool section with a null entry, so the reader can still
    // change pools.
    if (entry != null) {
        // The headline width is the full width minus 24dp padding on each side (2 × 24 = 48); a
        // 375dp width leaves 327dp for HeadlineText to size against.
        Heading(
            entry, width - 48.dp,
            context,
            Modifier.padding(horizontal = 24.dp).padding(top = 10.dp)
        )
        // Both branches use the same 14dp side inset, 18dp top gap and 12dp spacing, so the sheets
        // line up the same with or without an entry.
        Column(
            modifier = Modifier.padding(horizontal = 14.dp).padding(top = 18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Sheet {
                PaperPoemSheet(
                    entry,
                    showingFullText,
                    onShowWholePoem,
                    readingTab,
                    onReadingTab,
                    context
                )
            }
            Sheet {
                MoreSheet(
                    entry,
                    showsPools,
                    onTogglePools,
                    onClosePools,
                    context
                )
            }
        }
    } else {
        Column(
            modifier = Modifier.padding(horizontal = 14.dp).padding(top = 18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Sheet { WaitingSheet(library) }
            Sheet {
                PoolSection(
                    null,
                    showsPools,
                    onTogglePools,
                    onClosePools,
                    context
                )
            }
        }
    }
}

// Heading section: label with the stepper, then the headline, its explanation, copy actions and the editorial note.
@Composable
private fun Heading(entry: PoetryEntry, headlineSize: Dp, ctx: PaperContext, modifier: Modifier = Modifier) {
    // The heading always shows the entry's primary famous line; its explanation and the editorial
    // note are each shown only when non-empty.
    val line = entry.primaryLine
    Column(modifier = modifier) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // The label takes the weighted remaining width, so the stepper keeps its natural size
            // at the right end of the row.
            Box(modifier = Modifier.weight(1f)) {
                ShrinkText(
                    ctx.library.headingLabel,
                    TodayType.serif(14f, true),
                    BiographyStyle.ink2,
                    minScale = 0.8f
                )
            }
            Stepper(ctx = ctx)
        }
        Column(modifier = Modifier.padding(top = 8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            HeadlineText(line.text, headlineSize)
            if (line.explanation.isNotEmpty()) {
                Text(
                    text = line.explanation,
                    color = BiographyStyle.ink,
                    style = TodayType.serif(15f).withLineSpacing(5f)
                )
            }
            // The heading passes true here, while the other famous lines in AppreciationContent
            // pass false to the same CopyActions.
            CopyActions(entry, line, true, ctx)
            if (entry.editorialNote.isNotEmpty()) {
                Text(
                    text = entry.editorialNote,
                    color = BiographyStyle.ink2,
                    style = TodayType.serif(13f).withLineSpacing(4f)
                )
            }
        }
    }
}

// Previous/next buttons; dimmed and disabled while the library is loading.
@Composable
private fun Stepper(ctx: PaperContext) {
    // While the library is loading, both buttons are dimmed to 60% and disabled, so this stepper
    // cannot start a new step during a load.
    Row(
        modifier = Modifier.alpha(if (ctx.library.isLoading) 0.6f else 1.0f),
        horizontalArrangement = Arrangement.spacedBy(2.dp)
    ) {
        // Steps are relative offsets, -1 for previous and +1 for next; onStep decides what the
        // offset means.
        StepButton("上一首", true, !ctx.library.isLoading, { ctx.onStep(-1) })
        StepButton("下一首", false, !ctx.library.isLoading, { ctx.onStep(1) })
    }
}

@Composable
private fun StepButton(symbol: String, previous: Boolean, enabled: Boolean, onClick: () -> Unit) {
    // The icon size also serves as the pill's horizontal inner padding, so the glyph and the
    // pill's side spacing stay in step if it changes.
    val iconSize = 10.dp
    // plainClickable comes before the outer 8dp vertical padding, so the tap area is the 28dp pill
    // plus 8dp above and below (44dp), while the background and border cover only the pill.
    Row(
        modifier = Modifier
            .plainClickable(enabled, onClick)
            .padding(horizontal = 2.dp, vertical = 8.dp)
            .height(28.dp)
            .background(BiographyStyle.paper, CircleShape)
            .border(0.6.dp, BiographyStyle.hair, CircleShape)
            .padding(horizontal = iconSize)
            .semantics(mergeDescendants = false) {
                role = Role.Button
                contentDescription = ChineseScript.display(symbol)
            },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        // The back glyph leads on the previous button and the forward glyph trails on the next
        // one, so the two arrows point away from each other.
        if (previous) InkGlyph(InkGlyphKind.Back, sizeDp = iconSize, tint = BiographyStyle.ink2)
        Text(text = symbol, style = TodayType.serif(12f), color = BiographyStyle.ink2)
        if (!previous) InkGlyph(InkGlyphKind.Forward, sizeDp = iconSize, tint = BiographyStyle.ink2)
    }
}

@Composable
private fun HeadlineText(text: String, maxWidth: Dp) {
    // Fits about half the characters on one line, clamped to 17..24.
    val headlineSize = min(24.0, max(17.0, floor(maxWidth.value / (min((max(text.codePointCount(0, text.length), 1) + 1) / 2, 16) + 0.6)))).toFloat()
    // The extra line spacing is 40% of the chosen size, so a 24 headline gets 9.6 extra between
    // wrapped lines.
    BiographyBalanced {
        Text(
            text = text,
            style = TodayType.serif(headlineSize, bold = true).withLineSpacing(extra = headlineSize * 0.4f),
            color = BiographyStyle.ink,
        )
    }
}

@Composable
private fun Sheet(content: @Composable () -> Unit) {
    // Modifier order matters here: the shadow is drawn beneath the paper fill, the 70% white
    // border sits on top of it, and padding comes last, so content is inset 18dp at the sides,
    // 15dp at the top and 16dp at the bottom.
    val shape = ContinuousRoundedRectShape(BiographyStyle.pageRadius)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .iosShadow(hex("2B2A52", 0.07f), radius = 14.dp, x = 0.dp, y = 6.dp, shape = shape)
            .background(BiographyStyle.paper, shape)
            .border(0.8.dp, Color.White.copy(alpha = 0.7f), shape)
            .padding(start = 18.dp, top = 15.dp, end = 18.dp, bottom = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Content is placed in a Column with 12dp spacing, so a sheet's children stack vertically
        // without a Column of their own.
        content()
    }
}

@Composable
private fun SectionTitle(text: String) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(text = text, style = TodayType.serif(15f, bold = true), color = BiographyStyle.ink)
        // The rule fills whatever width is left after the title and a 10dp gap, so every section
        // title runs out into a hairline to the edge.
        Box(Modifier.weight(1f).height(0.6.dp).background(BiographyStyle.hair))
    }
}

@Composable
private fun SectionLabel(text: String, modifier: Modifier = Modifier) {
    Text(
        text = text, modifier = modifier, color = BiographyStyle.ink2,
        style = TodayType.serif(13f, weight = true).copy(letterSpacing = 1.5.sp),
    )
}

@Composable
private fun Prose(text: String) {
    // Each paragraph goes through readable before display, so it gets the ideographic indent and
    // the glued tail.
    Text(
        text = readable(text),
        color = BiographyStyle.ink,
        style = TodayType.serif(15f).copy(letterSpacing = 0.3.sp).withLineSpacing(extraPt = 7f),
    )
}

// Indents with two ideographic spaces; the last four code points are glued with word joiners
// so a short tail never wraps onto a line by itself.
fun readable(text: String): String {
    // The code works on code points, not chars, so a surrogate pair is never split between the
    // copied head and the glued tail.
    val points = text.codePoints().toArray()
    // Example: 10 code points give the first 6 as they are, then the last 4 joined by three U+2060
    // word joiners; text of 8 or fewer code points is left as it is.
    val out = if (points.size <= 8) text else {
        val head = StringBuilder()
        for (i in 0 until (points.size - 4)) head.appendCodePoint(points[i])
        head.append(points.takeLast(4).joinToString("\u2060") { String(Character.toChars(it)) })
        head.toString()
    }
    // The two U+3000 ideographic spaces are always prepended, even to empty or short text.
    return "\u3000\u3000" + out
}

@Composable
private fun Hairline(modifier: Modifier = Modifier) {
    Box(
        modifier
            .fillMaxWidth()
            .height(0.6.dp)
            .background(BiographyStyle.hair),
    )
}

@Composable
private fun WaitingSheet(library: PoetryAppreciationLibrary) {
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        // The property is read once into a local, so the null check smart-casts and the same
        // message is used for both the test and the Text.
        val errorMessage = library.errorMessage
        if (errorMessage != null) {
            Text(
                text = errorMessage,
                color = BiographyStyle.ink,
                style = TodayType.serif(15f).withLineSpacing(extraPt = 4f),
            )
            // The scope exists only while the error branch is composed; tapping retry logs the
            // click and launches retryWaiting(library) on it.
            val scope = rememberCoroutineScope()
            BiographySealButton(
                "再试一次",
                symbol = "arrow.clockwise",
                onClick = {
                    Analytics.click("waiting_sheet_library_retry")
                    scope.launch { retryWaiting(library) }
                },
            )
        } else {
            // Without an error message the sheet shows only the waiting line, and nothing in this
            // sheet starts a load in that case.
            BiographyWaitingLine("元气在翻今天这一首")
        }
    }
}

// ------------------------------------------------------------------------------------------------
// 超过 8 句且未展开时先露前 6 句，点「展开全诗」才完整展开。
// ------------------------------------------------------------------------------------------------

@Composable
internal fun PoemSheet(
    entry: PoetryEntry,
    expanded: Boolean,
    onShowWhole: () -> Unit,
    tabs: PoetryReadingTabs,
    onTabChange: (PoetryReadingTabs) -> Unit,
    context: PaperContext,
) {
    // Truncation needs more than 8 lines, so an 8-line poem is always shown whole and a 9-line one
    // collapses. Example: 12 lines, not expanded, shows 6 lines and a button saying 6 remain; once
    // expanded is true all 12 show and the button goes away.
    val originalLines = entry.originalLines
    val canTruncate = originalLines.size > 8
    val showWhole = !canTruncate || expanded
    val preview = if (showWhole) originalLines else originalLines.take(6)

    SectionTitle("读一遍")
    // animateContentSize animates the height change over 300 ms when the rest of the poem appears.
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp).animateContentSize(
            animationSpec = tween(300, easing = easeInOut),
        ),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        preview.forEach { line ->
            OriginalLine(line, entry, context)
        }
        if (!showWhole) {
            // When this branch runs, remaining is at least 3, because truncation needs 9 or more
            // lines and the preview holds 6.
            val remaining = originalLines.size - preview.size
            // The clickable wraps the 7dp vertical padding, so the tap target is taller than the
            // 30dp pill.
            Box(
                modifier = Modifier
                    .padding(top = 4.dp)
                    .plainClickable {
                        // This sheet never changes expanded itself; it only logs and calls
                        // onShowWhole, so the caller has to flip the flag for the poem to open.
                        Analytics.click("poem_sheet_shows_whole_poem")
                        onShowWhole()
                    }
                    .padding(vertical = 7.dp)
                    .height(30.dp)
                    .background(BiographyStyle.paperDeep, CircleShape)
                    .padding(horizontal = 14.dp)
                    .semantics {
                        contentDescription = ChineseScript.display("展开全诗")
                        role = Role.Button
                    },
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    "接着往下读 · 还有 $remaining 句",
                    color = BiographyStyle.ink,
                    style = TodayType.serif(13f),
                )
            }
        }
    }

    // 出处
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.End),
        verticalAlignment = Alignment.Top,
    ) {
        // The attribution is right-aligned: dynasty in 〔〕 then the author, followed by a 60%-alpha
        // dot and the source detail only when that detail is non-empty.
        Text(
            "〔${entry.dynasty}〕${entry.author}",
            color = BiographyStyle.ink2,
            style = TodayType.serif(12f),
        )
        if (entry.sourceDetail.isNotEmpty()) {
            Text("·", color = BiographyStyle.ink2.copy(alpha = BiographyStyle.ink2.alpha * 0.6f), style = TodayType.serif(12f))
            // weight(1f, fill = false) lets the source detail shrink to the leftover width and
            // stay on one line, while the dynasty and author text keeps its full width.
            Text(entry.sourceDetail, color = BiographyStyle.ink2, style = TodayType.serif(12f), modifier = Modifier.weight(1f, fill = false), maxLines = 1)
        }
    }

    ReadingTabs(entry, tabs, onTabChange, context)
}

/**
 * Tab order is fixed: Translation, Appreciation, Author, each added only when it has content.
 * Appreciation also appears with no appreciation paragraphs if any famous line has an order
 * different from the primary line's. Author needs only a non-null introduction, even an empty one.
 */
private fun PoetryEntry.availableTabs(): List<PoetryReadingTabs> {
    val out = mutableListOf<PoetryReadingTabs>()
    if (PoetryEntry.paragraphs(translation).isNotEmpty()) out.add(PoetryReadingTabs.Translation)
    val primaryOrder = primaryLine.order
    val hasOtherLines = famousLines.any { it.order != primaryOrder }
    if (PoetryEntry.paragraphs(appreciation).isNotEmpty() || hasOtherLines) {
        out.add(PoetryReadingTabs.Appreciation)
    }
    if (realAuthorIntroduction != null) {
        out.add(PoetryReadingTabs.Author)
    }
    return out
}

@Composable
private fun ReadingTabs(
    entry: PoetryEntry,
    selected: PoetryReadingTabs,
    onSelected: (PoetryReadingTabs) -> Unit,
    context: PaperContext,
) {
    // Tabs are recomputed from the entry on each composition; with none, nothing is drawn, not
    // even the hairline.
    val tabs = entry.availableTabs()
    if (tabs.isEmpty()) return
    // A selected tab this entry lacks falls back to the first available one without calling
    // onSelected, so the caller's value stays as it was.
    val current = selected.takeIf { it in tabs } ?: tabs.first()
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Hairline()
        // Each tab's x position in the row and its width, for the sliding indicator.
        val tabPositions = remember { mutableStateMapOf<PoetryReadingTabs, Pair<Float, Int>>() }
        val density = LocalDensity.current
        // Positions arrive from onGloballyPositioned after layout, so on the first frame the
        // current tab has no placement, the targets below are 0 and no indicator is drawn.
        val currentPlacement = tabPositions[current]
        // Positions are stored in pixels and converted to dp with the current density; a tab
        // change animates x and width together over 200 ms.
        val indicatorX by animateDpAsState(
            targetValue = with(density) { (currentPlacement?.first ?: 0f).toDp() },
            animationSpec = tween(durationMillis = 200, easing = easeInOut),
            label = "poetryTabX",
        )
        val indicatorWidth by animateDpAsState(
            targetValue = with(density) { (currentPlacement?.second ?: 0).toDp() },
            animationSpec = tween(durationMillis = 200, easing = easeInOut),
            label = "poetryTabW",
        )
        Box(modifier = Modifier.fillMaxWidth()) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(26.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each button records its x relative to the Row and its pixel width; the Row
                // starts at the Box's left edge, so these values line up with the indicator's
                // offset.
                tabs.forEach { tabs ->
                    val isSelected = tabs == current
                    ReadingTabButton(
                        tabs = tabs,
                        selected = isSelected,
                        onClick = { onSelected(tabs) },
                        modifier = Modifier.onGloballyPositioned { coordinates ->
                            tabPositions[tabs] = coordinates.positionInParent().x to coordinates.size.width
                        },
                    )
                }
            }
            // The 1.5dp indicator is aligned to the bottom start of the Box and moved right by the
            // animated x, so it sits under the selected tab's text.
            if (currentPlacement != null) {
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .offset(x = indicatorX, y = 0.dp)
                        .width(indicatorWidth)
                        .height(1.5.dp)
                        .background(BiographyStyle.ink, CircleShape),
                )
            }
        }
        // The content cross-fades over the same 200 ms as the indicator, keyed on the resolved tab
        // rather than the raw selection.
        Crossfade(
            targetState = current,
            animationSpec = tween(durationMillis = 200, easing = easeInOut),
            label = "poetryTabContent",
        ) { activeTab ->
            when (activeTab) {
                PoetryReadingTabs.Translation -> TranslationContent(entry)
                PoetryReadingTabs.Appreciation -> AppreciationContent(entry, context)
                PoetryReadingTabs.Author -> AuthorContent(entry)
            }
        }
    }
}

@Composable
private fun ReadingTabButton(
    tabs: PoetryReadingTabs,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The selected tab is drawn in ink with the bold flag on, the others in ink2 without it; the
    // Tab role and selected state let accessibility announce which tab is active.
    Text(
        text = tabs.title,
        modifier = modifier
            .plainClickable(onClick = {
                Analytics.click("reading_tab_button_reading_tab")
                onClick()
            })
            .padding(top = 10.dp, bottom = 9.dp)
            .semantics {
                contentDescription = ChineseScript.display(tabs.title)
                this.selected = selected
                role = Role.Tab
            },
        color = if (selected) BiographyStyle.ink else BiographyStyle.ink2,
        style = TodayType.serif(15f, selected).copy(letterSpacing = 1.5.sp),
    )
}

@Composable
private fun TranslationContent(entry: PoetryEntry) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Each translation paragraph goes through Prose, so it gets the indent and the glued tail.
        PoetryEntry.readingParagraphs(entry.translation).forEach { paragraph ->
            Prose(paragraph)
        }
    }
}

@Composable
private fun AuthorContent(entry: PoetryEntry) {
    // A null introduction becomes an empty string before splitting, and the author's name is shown
    // either way.
    val introduction = entry.realAuthorIntroduction ?: ""
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(
            text = entry.author,
            color = BiographyStyle.ink,
            style = TodayType.serif(20f, true),
        )
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            PoetryEntry.readingParagraphs(introduction).forEach { paragraph ->
                Prose(paragraph)
            }
        }
    }
}

/**
 * Maps a hook's pattern to a one-sentence tip. Only ContrastWords reads the body: it takes the
 * text after the first 属于 and before the next 句, so "这组属于近义词句" gives 近义词. If either marker is
 * missing or the result is blank, it uses 反义词对.
 */
private fun memoryHookText(hook: MemoryHook): String {
    return when (hook.pattern) {
        MemoryHookPattern.ContrastWords -> {
            val type = hook.body.substringAfter("属于", "").substringBefore("句", "").ifBlank { "反义词对" }
            "记句子：把${hook.focus}放进${type}里成对记忆。"
        }
        MemoryHookPattern.SoundCell -> "记声音：把发音特征放在同一格里并尽量同场对比。"
        MemoryHookPattern.WordStory -> "记故事：把部件编码成连续动作，按原顺序重过一遍。"
        MemoryHookPattern.AllusionScene -> "记画面：围绕字义把人物或典故排成一个清晰场景。"
        MemoryHookPattern.HistoricalTrace -> "记痕迹：回到动物、植物或器物本义，再看字义如何迁移。"
        MemoryHookPattern.AnchorContrast -> "先记「${hook.anchor}」：再让「${hook.focus}」在一个关键点上对照。"
        MemoryHookPattern.ConfusionPath -> "先看差异：${hook.focus}答案集中在「${hook.anchor}」；已有记忆线索。"
        MemoryHookPattern.MeaningCluster -> "先分组：「${hook.anchor}」属于「${hook.focus}」里的一个成员。"
        MemoryHookPattern.Caution -> "先防误搭：${hook.morphology}看起来只是参考，语境才决定意思。"
        MemoryHookPattern.Generic -> "先把「${hook.focus}」放回「${hook.anchor}」里。"
    }
}

/**
 * For kind 1, the first code point as a string, or null for an empty string or a code point of 0,
 * because orElse(-1) fails the > 0 test. For kind 0, the first letter or digit of the display form
 * that is not in poemMarks. Any other kind gets the trimmed form, or null when blank; for example,
 * "  春风 " gives "春风".
 */
private fun examBlankUnit(displayForm: String, kind: Int): String? {
    return when (kind) {
        1 -> displayForm.codePoints().findFirst().orElse(-1)
            .let { codePoint -> codePoint.takeIf { it > 0 }?.let { String(Character.toChars(it)) } }
        0 -> PoetryChineseScript.display(displayForm).firstOrNull { it.isLetterOrDigit() && it !in poemMarks }
            ?.toString()
        else -> displayForm.trim().takeIf { it.isNotEmpty() }
    }
}

@Composable
private fun OriginalLine(s: String, entry: PoetryEntry, context: PaperContext) {
    // A line that is not famous has a null famousLine, so the order comparison is false and it is
    // never treated as primary.
    val famousLine = entry.famousLine(s)
    val isPrimary = famousLine?.order == entry.primaryLine.order
    // Characters in poemMarks are drawn in ink3 so the punctuation recedes; all other characters
    // keep the text's default color.
    val annotated = buildAnnotatedString {
        PoetryChineseScript.display(s).forEach { c ->
            if (c in poemMarks) withStyle(SpanStyle(color = BiographyStyle.ink3)) { append(c) }
            else append(c)
        }
    }
    // The length counts code points; above 16 the size drops from 18 to 16.5, and both branches
    // use this rule.
    val length = s.codePointCount(0, s.length)
    // Only famous lines are clickable; a tap logs and opens a gloss with that line's text and
    // explanation.
    if (famousLine != null) {
        Box(
            modifier = Modifier
                .plainClickable(onClick = {
                    Analytics.click("original_line_biography_gloss")
                    context.onGloss(BiographyGloss(famousLine.text, famousLine.explanation, null))
                })
                .padding(vertical = 2.dp)
                .semantics {
                    contentDescription = ChineseScript.display("$s，名句，点开看注")
                    role = Role.Button
                },
            contentAlignment = Alignment.TopStart,
        ) {
            // Long lines use a smaller font size.
            VerbatimText(
                annotated,
                modifier = Modifier
                    .then(
                        // The primary famous line gets a light vermilion background.
                        if (isPrimary) Modifier.background(BiographyStyle.vermilion.copy(alpha = 0.08f), RoundedCornerShape(4.dp))
                        // Other famous lines get a thin rule under the text.
                        else Modifier.drawBehind {
                            // The background or rule is applied before the padding, so it covers
                            // the padded area. The rule is 0.6dp thick, inset 10dp on each side to
                            // match the text padding, and ends 1dp above the bottom; at density 2
                            // on a 200px box it is 200 − 40 = 160px wide.
                            val rule = 0.6.dp.toPx()
                            val inset = 10.dp.toPx()
                            drawRoundRect(
                                color = BiographyStyle.ink3.copy(alpha = 0.28f * BiographyStyle.ink3.alpha),
                                topLeft = Offset(inset, size.height - rule - 1.dp.toPx()),
                                size = Size(size.width - inset * 2, rule),
                                cornerRadius = CornerRadius(rule / 2, rule / 2),
                            )
                        },
                    )
                    .padding(horizontal = 10.dp, vertical = 5.dp),
                color = BiographyStyle.ink,
                style = TodayType.serif(if (length > 16) 16.5f else 18f).copy(letterSpacing = 1.sp, textAlign = TextAlign.Center),
            )
        }
    } else {
        // Ordinary lines are not clickable.
        VerbatimText(
            annotated,
            modifier = Modifier
                .padding(vertical = 2.dp)
                .padding(horizontal = 10.dp, vertical = 5.dp),
            color = BiographyStyle.ink,
            style = TodayType.serif(if (length > 16) 16.5f else 18f).copy(letterSpacing = 1.sp, textAlign = TextAlign.Center),
        )
    }
}

/**
 * The alpha argument replaces the color's own alpha instead of multiplying it.
 */
@Composable private fun Dot(color: Color, alpha: Float = 1f) {
    Box(Modifier.size(4.dp).background(color.copy(alpha = alpha), CircleShape))
}

/**
 * Full-width Chinese and ASCII punctuation, brackets and quotes, including a straight double quote
 * added with ${'"'}; OriginalLine dims these, and examBlankUnit skips them for kind 0.
 */
private val poemMarks = "，。；：、？！（）《》“”‘’.,;:!?()[]${'"'}".toSet()

/**
 * Kinds 0 and 3 have their own templates; any other kind uses the author of entryFor(item.source)
 * and the relation text. Every inserted value goes through PoetryChineseScript.display.
 */
private fun fallbackMnemonic(item: ExamItem, relation: String): String = when (item.kind) {
    0 -> "把${PoetryChineseScript.display(item.displayForm)}放进${PoetryChineseScript.display(entryFor(item.source).title)}的入口里。"
    3 -> "记住它和${PoetryChineseScript.display(item.body)}成对出现，别和相似项合并。"
    else -> {
        val author = entryFor(item.source).author
        "同写${PoetryChineseScript.display(author)}，但角色不同；${PoetryChineseScript.display(relation)}。"
    }
}

// Appreciation of a poem entry: its reading paragraphs, then the famous lines other than the primary one.
@Composable
private fun AppreciationContent(entry: PoetryEntry, ctx: PaperContext) {
    val primary = entry.primaryLine
    // Uses the same order test as availableTabs, so whenever this list is non-empty the
    // Appreciation tab exists to show it.
    val others = entry.famousLines.filter { it.order != primary.order }
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            PoetryEntry.readingParagraphs(entry.appreciation).forEach { paragraph ->
                Prose(paragraph)
            }
        }
        if (others.isNotEmpty()) {
            Column(modifier = Modifier.padding(top = 2.dp)) {
                SectionLabel("还有这几句", modifier = Modifier.padding(bottom = 8.dp))
                others.forEachIndexed { i, line ->
                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text(
                            line.text,
                            style = TodayType.serif(15f, true).withLineSpacing(4f),
                            color = BiographyStyle.ink
                        )
                        if (line.explanation.isNotEmpty()) {
                            Text(
                                line.explanation,
                                style = TodayType.serif(13f).withLineSpacing(3f),
                                color = BiographyStyle.ink2
                            )
                        }
                        CopyActions(entry, line, false, ctx)
                    }
                    // A hairline goes between items only, never after the last one.
                    if (i < others.size - 1) Hairline(Modifier.padding(vertical = 4.dp))
                }
            }
        }
    }
}

/**
 * 12 · 更多 —— 展开色带：再读一首 · 入诗池/出池 · 已抄录折叠。
 */

@Composable
private fun MoreSheet(
    entry: PoetryEntry,
    pooled: Boolean,
    onPool: () -> Unit,
    onCopied: () -> Unit,
    context: PaperContext,
) = with(context) {
    // with(context) lets library, scope and onDismissGloss below resolve against PaperContext
    // directly.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // 再读一首：全宽按钮
        Row(
            Modifier.fillMaxWidth().height(46.dp)
                .pressable(enabled = !library.isLoading,
                           onClick = {
                               Analytics.click("more_sheet_gloss")
                               onDismissGloss()
                               scope.launch {
                                   stepMoreSheet(context)
                               }
                           })
                .background(BiographyStyle.paperDeep,
                            ContinuousRoundedRectShape(13.dp))
                .border(0.8.dp, BiographyStyle.hair,
                        ContinuousRoundedRectShape(13.dp))
                .semantics {
                    contentDescription = ChineseScript.display("再读一首")
                    role = Role.Button
                },
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("再读一首",
                style = TodayType.serif(16f, true).copy(letterSpacing = 2.sp), color = BiographyStyle.ink)
            InkGlyph(InkGlyphKind.Forward, size = 11.dp, tint = BiographyStyle.ink)
        }

        // 入诗池 / 出池
        PoolSection(entry, pooled, onPool,
                    onCopied, context)

        // 已抄录
        CopiedSection(entry = entry, context = context)
    }
}

@Composable
private fun PoolSection(
    entry: PoetryEntry?,
    showsPools: Boolean,
    onTogglePools: () -> Unit,
    onClosePools: () -> Unit,
    ctx: PaperContext
) {
    // The header row toggles the pool list, and its chevron is rotated -90° when open and 90° when
    // closed. The spoken label includes the current pool's title.
    val lib = ctx.library
    Column(
        modifier = Modifier.padding(top = 4.dp)
            .animateContentSize(animationSpec = tween(250, easing = easeInOut)),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // 分类切换：换一类读
        Row(
            modifier = Modifier.fillMaxWidth().heightIn(min = 44.dp)
                .plainClickable(onClick = { Analytics.click("pool_section_shows_pools_toggle"); onTogglePools() })
                .semantics {
                    contentDescription = ChineseScript.display("换一类读，现在读的是" + lib.pool.title)
                    role = Role.Button
                },
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("换一类读", color = BiographyStyle.ink, style = TodayType.serif(14.0f, true))
            Box(Modifier.weight(1.0f))
            Text(lib.pool.title, color = BiographyStyle.ink2, style = TodayType.serif(13.0f))
            InkGlyph(InkGlyphKind.Forward,
                Modifier.rotate(if (showsPools) -90.0f else 90.0f),
                size = 10.dp, color = BiographyStyle.ink3
            )
        }
        // Three groups: the familiarity pools, then one Tag pool for each PoetryTag theme, then
        // one for each era.
        if (showsPools) {
            PoolGroup(title = "耳熟还是少见", pools = listOf(PoetryPool.All, PoetryPool.Familiar, PoetryPool.Fresh), ctx = ctx, onClosePools = onClosePools)
            PoolGroup(title = "写什么", pools = PoetryTag.themes.map { PoetryPool.Tag(it) }, ctx = ctx, onClosePools = onClosePools)
            PoolGroup(title = "谁写的", pools = PoetryTag.eras.map { PoetryPool.Tag(it) }, ctx = ctx, onClosePools = onClosePools)
            // The back-to-today chip appears only while the pools are open and the library is not
            // on today; a tap dismisses the gloss, then launches backToTodaySection.
            if (!lib.isOnToday) {
                Box(
                    modifier = Modifier
                        .plainClickable(onClick = { Analytics.click("pool_section_gloss")
                            ctx.onDismissGloss()
                            ctx.scope.launch { backToTodaySection(lib, ctx) } })
                        .padding(vertical = 6.dp)
                        .height(32.dp)
                        .background(BiographyStyle.paperDeep, CircleShape)
                        .padding(horizontal = 14.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text("回到今天这首", color = BiographyStyle.ink, style = TodayType.serif(13.0f, true))
                }
            }
        }
    }
}

// A titled group of poetry pools drawn as chips, with a tap target per pool.
@Composable
private fun PoolGroup(
    title: String,
    pools: List<PoetryPool>,
    ctx: PaperContext,
    onClosePools: () -> Unit,
) {
    val library = ctx.library
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            title,
            style = TodayType.serif(12f).copy(letterSpacing = 1.sp),
            color = BiographyStyle.ink2,
        )
        BiographyFlow(spacing = 8.dp, lineSpacing = 8.dp) {
            pools.forEach { pool ->
                val current = pool == library.pool
                Box(
                    modifier = Modifier
                        .plainClickable {
                            Analytics.click("pool_group_gloss")
                            ctx.onDismissGloss()
                            ctx.scope.launch {
                                if (library.pool != pool) {
                                    selectPoolAndClose(library, pool, onClosePools, ctx)
                                }
                            }
                        }
                        .padding(vertical = 4.dp)
                        .semantics {
                            // The spoken label gets a suffix saying it is the group being read
                            // when current, and selected mirrors the same flag.
                            contentDescription = ChineseScript.display(
                                "${pool.title}${if (current) "，正在读这一组" else ""}",
                            )
                            this.selected = current
                            this.role = Role.Button
                        },
                    contentAlignment = Alignment.TopStart,
                ) {
                    BiographyChip(
                        pool.title,
                        when {
                            // The current pool gets the accent chip and every other pool the plain
                            // one.
                            current -> BiographyChipStyle.Accent
                            else -> BiographyChipStyle.Plain
                        },
                    )
                }
            }
        }
    }
}

@Composable
private fun CopiedSection(entry: PoetryEntry, context: PaperContext) {
    // Records copied from other chapters (the first part of subjectID is the chapter), at most five.
    val existing = context.copiedRecords
        .filter { it.subjectID.split("|").firstOrNull() != entry.chapter.toString() }
        .take(5)
    // Example: with entry.chapter 12, a record whose subjectID is "12|…" is dropped and "7|…" is
    // kept; an ID with no bar is compared whole. The filter runs before take(5), so up to five
    // records from other chapters are shown. If none are left, the whole section, hairline
    // included, is skipped.
    if (existing.isEmpty()) return
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Hairline(modifier = Modifier.padding(bottom = 14.dp))
        SectionLabel(
            text = "抄过的句子",
            modifier = Modifier.padding(bottom = 10.dp)
        )
        existing.forEachIndexed { index, record ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .plainClickable {
                        Analytics.click("copied_section_chapter")
                        // record.value is parsed as the chapter; when it is null or not a number
                        // the click is still logged, but the gloss stays and no chapter opens.
                        record.value?.toIntOrNull()?.let { chapter ->
                            context.onDismissGloss()
                            context.scope.launch { openCopiedChapter(context, chapter) }
                        }
                    }
                    .padding(vertical = 6.dp)
                    .semantics(mergeDescendants = false) {
                        // The spoken label uses the record's detail, not its title.
                        contentDescription = ChineseScript.display("再读 ${record.detail}")
                        role = Role.Button
                    },
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(3.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(record.title, color = BiographyStyle.ink, maxLines = 2, style = TodayType.serif(14f))
                    Text(record.detail, color = BiographyStyle.ink2, maxLines = 1, style = TodayType.serif(12f))
                }
                InkGlyph(InkGlyphKind.Forward, size = 10.dp, color = BiographyStyle.ink3)
            }
            // A hairline separates rows but is not drawn after the last one.
            if (index < existing.lastIndex) Hairline(modifier = Modifier.padding(vertical = 4.dp))
        }
    }
}
