/*
 * Renders one mood note as a fixed-height paper card. MemorioCard computes the tint, trimmed text,
 * line clamp and date parts once at the top, then passes them to the header, mood block, optional
 * cause chips, quote block and footer. Two equally weighted spacers share the column's leftover
 * height above and below the quote. The card never calls edit or delete itself: they run only from
 * the action menu items, and tap is passed on to QuoteBlock.
 */
package com.belnorel.app.feature.tools.moodjournal

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.pressable
import com.belnorel.app.feature.mindtrace.MindTraceAnalytics
import com.belnorel.app.feature.mindtrace.data.MoodNote
import com.belnorel.app.feature.mindtrace.ui.MtText
import com.belnorel.app.feature.mindtrace.ui.TodayMoodFace
import com.belnorel.app.feature.season.support.BiographyFlow
import com.belnorel.app.ink.InkGlyph
import com.belnorel.app.ink.InkGlyphKind
import com.belnorel.app.shared.AppActionItem
import com.belnorel.app.shared.AppActionMenu
import com.belnorel.app.shared.AppActionRole

// Memoir card that lays out one mood note with its date, quote, causes, mood word and action menu.
@Composable
internal fun MemoirCard(
    note: MoodNote,
    height: Dp,
    caption: String,
    onEdit: (MoodNote) -> Unit,
    onDelete: (MoodNote) -> Unit,
    onTap: (MoodNote) -> Unit,
    modifier: Modifier,
) {
    // The tint derived from the note's level colours the paper surface, the glow behind the face
    // and the chip washes, so all three change together when the level changes.
    val tint = MoodMemoirLogic.tint(note.level)
    // Trimmed once here so the quote block gets the text without surrounding whitespace; note.text
    // itself is not modified.
    val text = note.text.trim()
    // The quote's line clamp is computed from height.value, the bare number inside the Dp, so
    // changing the card height can change how many quote lines are allowed.
    val clamp = MoodMemoirLogic.maxLines(height.value)
    // dateParts supplies the head, day and foot strings that the header column stacks below.
    val parts = MoodMemoirLogic.dateParts(note)
    // The 10.dp vertical padding sits outside the fixed-height column, so the card takes height
    // plus 20.dp in its parent.
    Box(
        modifier = modifier.padding(vertical = 10.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // An exact height is required here; without it the weighted spacers below would have no
        // leftover space to divide.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(height)
                .paperSurface(tint),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // ── Header ──
            Row(
                modifier = Modifier.padding(start = 26.dp, top = 26.dp, end = 26.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Weight 1f gives the date column all the row width that the 8.dp spacer and the
                // seal leave.
                Column(modifier = Modifier.weight(1f)) {
                    MtText(parts.head, TodayType.serif(12.5f), letterSpacing = 1.5f,
                        color = BiographyStyle.ink3)
                    // The negative offset only moves where the large day number is drawn, pulling
                    // it 2.dp toward the head line without changing the layout size.
                    MtText(parts.day, TodayType.serif(58f, true),
                        modifier = Modifier.offset(y = (-2).dp), color = BiographyStyle.ink)
                    MtText(parts.foot, TodayType.serif(12.5f), letterSpacing = 1f,
                        color = BiographyStyle.ink3)
                }
                Spacer(Modifier.width(8.dp))
                // The seal shows a label computed by MoodMemoirLogic.relative from the note's day
                // key.
                MemorySeal(MoodMemoirLogic.relative(note.dayKey))
            }

            // ── Mood block ──
            Row(
                modifier = Modifier.padding(start = 20.dp, top = 8.dp, end = 20.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The glow uses requiredSize 92.dp inside a 78.dp box, so it overflows by 7.dp on
                // each side without enlarging the row. Its gradient radius, 46.dp in pixels, is
                // half of 92, so the tint fades to fully transparent right at the circle's edge.
                Box(contentAlignment = Alignment.Center, modifier = Modifier.size(78.dp)) {
                    Box(
                        Modifier
                            .requiredSize(92.dp)
                            .background(
                                Brush.radialGradient(
                                    listOf(tint.copy(alpha = 0.55f), tint.copy(alpha = 0f)),
                                    radius = with(LocalDensity.current) { 46.dp.toPx() },
                                ),
                                CircleShape,
                            ),
                    )
                    // The face is drawn at 46.dp over the glow, centred by the enclosing box.
                    TodayMoodFace(note.level, 46.dp, color = BiographyStyle.ink)
                }
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    MtText(note.moodLevel.word, TodayType.serif(25f, true),
                        color = BiographyStyle.ink)
                    // The words line appears only when there are words. It joins them with a
                    // spaced middle dot and is held to one line.
                    if (note.words.isNotEmpty()) {
                        MtText(note.words.joinToString("  ·  "), TodayType.serif(13f),
                            color = BiographyStyle.ink2, maxLines = 1)
                    }
                }
            }

            // ── Cause chips ──
            if (note.causes.isNotEmpty()) {
                // The flow is composed only when causes exist, so an empty list adds no padding.
                // Chips wrap onto new lines with 6.dp gaps both ways.
                BiographyFlow(
                    modifier = Modifier.fillMaxWidth().padding(start = 26.dp, top = 4.dp, end = 26.dp),
                    spacing = 6.dp,
                    lineSpacing = 6.dp,
                ) {
                    CauseChips(note, tint)
                }
            }

            // This spacer and the one after the quote have equal weight. For example, with 120.dp
            // unused, each takes 60.dp, which centres the quote in the free space.
            Spacer(Modifier.weight(1f))

            // ── Quote block ──
            QuoteBlock(note, tint, text, clamp, caption, onTap, Modifier.padding(horizontal = 26.dp))

            Spacer(Modifier.weight(1f))

            // ── Footer: 小字 + action menu ──
            Box(
                modifier = Modifier.padding(start = 26.dp, top = 14.dp, end = 26.dp, bottom = 12.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Weight 1f lets the warm line fill the width, so the 38.dp menu button stays
                    // at the row's end.
                    MtText(
                        MoodMemoirLogic.warmLine(note), TodayType.serif(12.5f), lineSpacing = 4f,
                        color = BiographyStyle.ink3, modifier = Modifier.weight(1f),
                    )
                   // The semantics lambda captures nothing that changes, so it is remembered once
                   // for as long as the card stays in composition.
                   val moreSemantics = remember {
                        {
                                receiver: SemanticsPropertyReceiver ->
                            receiver.contentDescription = ChineseScript.display("这一笔的更多操作")
                        }
                    }
                    // Keyed on the note and both callbacks, so the menu items always call the
                    // current handlers with the current note. The analytics click is logged before
                    // the menu is presented.
                    val moreClick = remember(note, onEdit, onDelete) {
                            {
                            MindTraceAnalytics.click("card_app_action_menu_present")
                            AppActionMenu.present(
                                eyebrow = "这一张",
                                title = MoodMemoirLogic.dateTitle(note.dayKey),
                                actions = listOf(
                                    AppActionItem("改这一笔", "pencil") { onEdit(note) },
                                    AppActionItem("删掉这一笔", "trash", role = AppActionRole.Destructive) { onDelete(note) },
                                ),
                            )
                        }
                    }
                    // A 38.dp press target surrounds the 16.dp glyph. The semantics give the
                    // text-less icon a content description.
                    Box(modifier = Modifier.size(38.dp).semantics(properties = moreSemantics).pressable(onClick = moreClick), contentAlignment = Alignment.Center) {
                        InkGlyph(InkGlyphKind.More, iconSize = 16.dp, color = BiographyStyle.ink3)
                    }
                }
                // 落款下划线
                Box(
                    Modifier.offset(y = (-14).dp)
                        .width(22.dp).height(1.6.dp)
                        .background(BiographyStyle.vermilion.copy(alpha = 0.65f), CircleShape),
                )
            }
        }
    }
}

/** The note's causes, each a small chip washed in the card's tint. */
@Composable
private fun CauseChips(note: MoodNote, tint: Color) {
    // One chip per cause, in list order and limited to one line each. RoundedCornerShape(50) is a
    // 50 percent corner, which gives a pill shape. The background comes before the padding, so the
    // wash also covers the padded area.
    note.causes.forEach { cause ->
        MtText(
            cause, TodayType.serifFixed(11.5f), BiographyStyle.ink2,
            Modifier.background(tint.copy(alpha = 0.14f), RoundedCornerShape(50)).padding(horizontal = 9.dp, vertical = 3.dp),
            maxLines = 1,
        )
    }
}
