/*
 * Renders the relationship-match result as one scrollable paper: an optional demo banner, a
 * heading with the two names, the tone mark and the headline, then a single rounded sheet holding
 * one section composable per part of the pair book. Every section reads from the same
 * PairPaperEnv, which supplies the book, the copy lookup, and the open/closed state for notes, the
 * why section and the done action. Each tap goes back through an env callback, usually after an
 * Analytics.click event, so this code never changes that state itself. PairText is the one text
 * helper every section uses, and its many alias parameters let callers name the same setting in
 * different ways.
 */
package com.belnorel.app.feature.tools.relationshipmatch

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.api.TodayCopy
import com.belnorel.app.core.api.TodayDayTone
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.AppProfileEnvironment
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.plainClickable
import com.belnorel.app.design.pressable
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.biography.ui.BiographyGloss
import com.belnorel.app.feature.biography.ui.BiographyGlossary
import com.belnorel.app.feature.mindtrace.ui.FoldReveal
import com.belnorel.app.feature.profile.deps.BiographySealButton
import com.belnorel.app.feature.season.ScheduleMemoEntryContext
import com.belnorel.app.feature.season.support.BiographyBalanced
import com.belnorel.app.feature.season.support.BiographyCinnabarPill
import com.belnorel.app.feature.season.support.BiographyGentle
import com.belnorel.app.feature.season.support.ShrinkText
import com.belnorel.app.shared.SFSymbolIcon
import java.time.Instant

/**
 * Shared minimum width for the cinnabar pills and the "done" toggle, so the pills in the action,
 * today and family headers, and the toggle, line up at the same width.
 */
val PairPillMinWidth = 124.dp

/**
 * One serif text of the pair paper. The pages call it in several forms, so the same settings also
 * come under other names: text/content (value), size/fontSize (sizeSp), colorKey (color),
 * bold/semibold/weight2/weightAccent (medium), lineSpacing/lineHeight/lineSpacingDp/lineHeightExtra/
 * lead (lineSpacingSp), singleLine (maxLines = 1), centered (centred text), italic.
 */
@Composable
internal fun PairText(
    value: String = "",
    sizeSp: Float = 14f,
    color: Color = BiographyStyle.ink,
    modifier: Modifier = Modifier,
    medium: Boolean = false,
    fixed: Boolean = false,
    lineSpacingSp: Float? = null,
    maxLines: Int = Int.MAX_VALUE,
    text: String? = null,
    content: String? = null,
    size: Float? = null,
    fontSize: Float? = null,
    colorKey: Color? = null,
    bold: Boolean = false,
    semibold: Boolean = false,
    weight2: Boolean = false,
    weightAccent: Boolean = false,
    italic: Boolean = false,
    centered: Boolean = false,
    singleLine: Boolean = false,
    lineSpacing: Float? = null,
    lineHeight: Float? = null,
    lineSpacingDp: Float? = null,
    lineHeightExtra: Float? = null,
    lead: Float? = null,
    spacingAfter: Float = 0f,
    label: Boolean = false,
    nonBlocking: Boolean = false,
) {
    // Aliases win over the plain parameter in this order: size, then fontSize, then sizeSp. For
    // example, PairText(size = 11.5f, fontSize = 13f) renders at 11.5.
    val px = size ?: fontSize ?: sizeSp
    // Any one weight alias turns the heavy face on; there is no separate semibold or accent
    // weight, so bold = true plus semibold = true is the same as bold alone.
    val heavy = medium || bold || semibold || weight2 || weightAccent
    // The label flag picks the same fixed serif as fixed, so section labels such as the "picture"
    // and "do" tags share the fixed face with the pillar and element text.
    var font = if (fixed || label) TodayType.serifFixed(px, heavy) else TodayType.serif(px, heavy)
    if (italic) font = font.copy(fontStyle = FontStyle.Italic)
    if (centered) font = font.copy(textAlign = TextAlign.Center)
    // The first non-null spacing alias wins, starting with lineSpacingSp and ending with lead.
    // When all are null the font keeps its own line height.
    val spacing = lineSpacingSp ?: lineSpacing ?: lineHeight ?: lineSpacingDp ?: lineHeightExtra ?: lead
    // withLineSpacing is applied last, after the italic and centred copies, so it works on a style
    // that already has those changes.
    val style = if (spacing != null) font.withLineSpacing(spacing) else font
    // singleLine overrides any maxLines a caller passes. Overflow is always Clip, so extra text is
    // cut off with no ellipsis. spacingAfter is added as bottom padding after the caller's
    // modifier, which puts it inside any background or border the caller set.
    Text(
        text = text ?: content ?: value,
        color = colorKey ?: color,
        style = style,
        maxLines = if (singleLine) 1 else maxLines,
        overflow = TextOverflow.Clip,
        modifier = modifier.padding(bottom = spacingAfter.dp),
    )
}

/**
 * Thin wrapper so section code can write Gentle { … } with an optional modifier and pass its slot
 * straight to BiographyGentle.
 */
@Composable
internal fun Gentle(modifier: Modifier = Modifier, text: @Composable () -> Unit) {
    BiographyGentle(modifier) {
        text()
    }
}

/**
 * Full-width 0.6dp hairline in the hair colour. padding adds the same space above and below, so
 * HairRule(12.dp) takes up 24.6dp of height between rows.
 */
@Composable
private fun HairRule(padding: Dp = 0.dp) {
    Box(
        Modifier
            .fillMaxWidth()
            .padding(vertical = padding)
            .height(0.6.dp)
            .background(BiographyStyle.hair),
    )
}

/**
 * Looks up a copy string by key through env.copy.t, with the Chinese fallback and any {name}
 * arguments passed along unchanged.
 */
internal fun PairPaperEnv.cp(key: String, fallback: String, args: Map<String, String> = emptyMap()): String =
    copy.t(key, fallback, args)

/**
 * Same lookup written as a plain function. It needs a distinct JVM name because an extension on
 * PairPaperEnv and a top-level function with the env as its first parameter compile to the same
 * static signature.
 */
@JvmName("cpOf")
internal fun cp(env: PairPaperEnv, key: String, fallback: String, args: Map<String, String> = emptyMap()): String =
    env.cp(key, fallback, args)

/**
 * The pair result laid out as a biography: a demo banner when the book is the
 * example, the pair's heading, then one continuous sheet holding the frame,
 * lines, give, snags, action, today, pillars, why and family sections. The
 * demo ends with a note and a button to create a profile or add a person.
 */
@Composable
 fun PairPaper(
    env: PairPaperEnv,
    width: Float,
) {
    // The book is read once here; every section below reads it again through env, so both refer to
    // whatever env.book returns for this composition.
    val book = env.book
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The banner is only added for the example book, and its top padding stacks above the
        // masthead's own 10dp top padding.
        if (book.isDemo)
            Box(
                modifier = Modifier.padding(horizontal = 24.dp).padding(top = 12.dp),
                contentAlignment = Alignment.TopStart,
            ) { DemoBanner(env) }

        // Masthead — the pair's heading, sized to the width inside the
        // 24.dp side padding.
        Box(
            modifier = Modifier.padding(horizontal = 24.dp).padding(top = 10.dp),
            contentAlignment = Alignment.TopStart,
        ) { PairHeading(env, width - 48) }

        // The record body — one continuous sheet.
        Box(
            modifier = Modifier.padding(horizontal = 14.dp).padding(top = 26.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            PairSheet {
                Column(
                    verticalArrangement = Arrangement.spacedBy(30.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The opener, when the book has a frame.
                    book.frame?.let { FrameSheet(env, it) }

                    // Line-level notes, only when there are any.
                    if (book.lines.isNotEmpty()) LinesSheet(env)

                    // The Give chapter.
                    GiveSheet(env)

                    // Where it snags, only when there are snags.
                    if (book.snags.isNotEmpty()) SnagSheet(env)

                    // The action, when there is one.
                    book.action?.let { ActionSheet(env, it) }

                    // Today's slice, when there is one.
                    book.today?.let { TodaySheet(env, it) }

                    // The four pillars.
                    PillarsSheet(env)

                    // Why it reads this way.
                    WhySheet(env)

                    // Who's near — hidden in the demo unless there are candidates.
                    if (!book.isDemo || env.candidates.isNotEmpty()) FamilySheet(env)
                }
            }
        }

        // Demo only: a note and a button to create a profile or add a person.
        if (book.isDemo) {
            // Demo footer: the note changes with env.profile.isPreview, telling a previewing user
            // to create their own profile first, and otherwise only to add a person.
            Column(
                modifier = Modifier
                    .padding(horizontal = 24.dp)
                    .padding(top = 28.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Gentle {
                    PairText(
                        content = if (env.profile.isPreview) cp(env, "sampleNote", "看完例子，建一份自己的，再加一个人，元气就把你们两个画进去。")
                            else cp(env, "singleNote", "看完例子，加一个人，元气就把你和 TA 画进去。"),
                        fontSize = 13f,
                        color = BiographyStyle.ink2,
                        lineHeight = 3f,
                    )
                }
                // The button label follows the same isPreview switch as the note above, but both
                // branches call env.onCreateProfile.
                val cta = if (env.profile.isPreview) cp(env, "btnCreateFirst", "建一份自己的档案")
                    else cp(env, "btnCreate", "加一个人")
                // Remembered per env, so the lambda given to the seal button keeps its identity
                // across recompositions until env changes. It logs the click before calling the
                // callback.
                val openCreate = remember(env) {
                    { Analytics.click("paper_create_profile"); env.onCreateProfile() }
                }
                // The seal button draws the "plus" symbol next to the chosen label.
                BiographySealButton(title = cta, symbol = "plus", onClick = openCreate)
            }
        }
    }
}

// MARK: - Pair sheet

@Composable
private fun PairSheet(content: @Composable () -> Unit) {
    // The sheet's corner radius comes from BiographyStyle.pageRadius, so it matches the other
    // biography pages.
    val shape = ContinuousRoundedRectShape(BiographyStyle.pageRadius)
    // Modifier order matters: the shadow comes before clip so it is not cut away, the background
    // and border are drawn inside the clipped shape, and animateContentSize sits last so height
    // changes from FoldReveal and the why toggle are animated with the same spring used for the
    // why chevron.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .iosShadow(hex("2B2A52", 0.07f), 14.dp, 0.dp, 6.dp, shape)
            .clip(shape)
            .background(BiographyStyle.paper)
            .border(0.8.dp, Color.White.copy(alpha = 0.7f), shape)
            .padding(horizontal = 18.dp)
            .padding(top = 18.dp, bottom = 18.dp)
            .animateContentSize(spring(dampingRatio = 0.86f, stiffness = 305f)),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        content()
    }
}

// MARK: - 示例横幅

@Composable
private fun DemoBanner(env: PairPaperEnv) {
    // Banner row: sample tag, explanation text, then a round "leave demo" button pushed to the far
    // end.
    val shape = ContinuousRoundedRectShape(12.dp)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(BiographyStyle.paper)
            .border(0.8.dp, BiographyStyle.hair, shape)
            .padding(horizontal = 14.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // SampleTag takes only the copy table, so it can be reused outside this env.
        SampleTag(env.copy)
        // fill = false lets the text stay as narrow as its content, and the tiny-weight spacer
        // after it takes the rest of the row.
        Gentle(modifier = Modifier.weight(1f, fill = false)) {
            PairText(
                env.cp(
                    "demoBanner", "这是两份示例档案「{a}」和「{b}」的合卷，不是你的。",
                    mapOf(
                        "a" to env.book.a.name,
                        "b" to env.book.b.name,
                    ),
                ),
                13f,
                BiographyStyle.ink2,
                lineSpacing = 3f,
            )
        }
        // Having a weight, this spacer shares leftover width with the text; with fill = true it
        // takes whatever the text does not use, which pushes the leave button to the end of the
        // row.
        Spacer(Modifier.weight(0.0001f, fill = true))
        // Tapping logs the event and calls env.onLeaveDemo; the semantics give screen readers a
        // button role and a spoken label separate from the short visible text.
        Box(
            modifier = Modifier
                .height(28.dp)
                .pressable { Analytics.click("demo_banner_leave_demo"); env.onLeaveDemo() }
                .border(0.8.dp, BiographyStyle.hair, CircleShape)
                .padding(horizontal = 10.dp)
                .semantics {
                    contentDescription = ChineseScript.display("收起示例")
                    role = Role.Button
                },
            contentAlignment = Alignment.Center,
        ) {
            PairText(
                env.cp("btnLeaveDemo", "收起"),
                13f,
                BiographyStyle.ink,
                medium = true,
            )
        }
    }
}

@Composable
fun SampleTag(
    copy: TodayCopy,
) {
    Box(
        modifier = Modifier
            .border(0.8.dp, BiographyStyle.ink3.copy(alpha = 0.7f), RoundedCornerShape(3.dp))
            .padding(horizontal = 6.dp, vertical = 2.dp),
    ) {
        PairText(
            copy.t("sampleTag", "示例"),
            10f,
            BiographyStyle.ink2,
            bold = true,
            singleLine = true,
        )
    }
}

/**
 * Masthead: a row with the names, the relation chip or tag and the tone mark, then the headline, a
 * fixed one-line subtitle and the optional pro note.
 */
@Composable
private fun PairHeading(
    env: PairPaperEnv,
    width: Float,
) {
    val book = env.book
    // Builds the pair tone from the scene's tone value; ToneMark below checks it only against
    // close and mid.
    val tone = RelationshipPairTone(book.scene.tone)
    Column(modifier = Modifier.fillMaxWidth()) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The "A × B" line may shrink to 80% of 14sp before it stops fitting, and fill = false
            // keeps it from claiming space it does not need.
            ShrinkText(
                text = "${book.a.name} × ${book.b.name}",
                style = TodayType.serif(size = 14f, weight = true),
                color = BiographyStyle.ink2,
                modifier = Modifier.weight(1f, fill = false),
                minScale = 0.8f,
            )
            val relation = book.relation
            // The chip is only interactive when the env allows switching partners. Otherwise a
            // demo book still shows a fixed tag for a relation that is not "general", and any
            // other case shows nothing here.
            if (relation != null && env.canSwitchPartner) {
                RelationChip(env = env, relation = relation)
            } else if (book.isDemo && relation != null && relation.id != "general") {
                // Demo books show a non-general relation as a fixed tag instead of a switchable chip.
                Box(
                    modifier = Modifier
                        .border(0.8.dp, BiographyStyle.hair, CircleShape)
                        .padding(horizontal = 8.dp, vertical = 3.dp),
                ) {
                    PairText(
                        "关系 · ${relation.label}",
                        11.5f,
                        BiographyStyle.ink,
                        bold = true,
                    )
                }
            }
            // The weighted spacer pushes the tone mark to the trailing edge, whatever width the
            // names and relation chip take.
            Spacer(Modifier.weight(1f))
            ToneMark(tone = tone, label = book.head.toneWord)
        }
        Column(
            modifier = Modifier.padding(top = 20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The width passed here is the masthead's inner width, set by PairPaper as the screen
            // width minus 48.
            HeadlineText(text = book.head.headline, width = width)
            Gentle {
                Text(
                    text = "这三个结果承接前一页，是一组读法。",
                    color = BiographyStyle.ink3,
                    style = TodayType.serif(size = 13f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // ProNote draws nothing when head.pro is null or empty, so the column ends after the
            // subtitle.
            ProNote(env = env, note = book.head.pro)
        }
    }
}

/**
 * The width is in the same units as the value passed from PairPaper. With width 342, 342 / 17 =
 * 20.1, and toInt truncates that to a clause break about every 20 characters.
 */
@Composable
private fun HeadlineText(text: String, width: Float) {
    // Break the headline at a clause about every width / 17 characters, then size it to fit.
    val nudged = RelationshipMatchLogic.breakAtClause(
        text, (width.toDouble() / 17).toInt()
    )
    // The size is worked out from the already broken text, so line breaks and font size are
    // decided together. The line spacing is 40% of that size, so a 30sp headline gets 12sp of
    // extra spacing.
    val scaledFont = RelationshipMatchLogic.headlineSize(nudged, width)
    BiographyBalanced {
        PairText(
            nudged, scaledFont, BiographyStyle.ink,
            bold = true,
            lineHeight = scaledFont * 0.4f,
        )
    }
}

/**
 * Pill-shaped badge showing the pair's tone word next to a dot.
 */
@Composable
private fun ToneMark(tone: RelationshipPairTone, label: String) {
    Row(
        modifier = Modifier
            .background(BiographyStyle.paper, CircleShape)
            .border(0.6.dp, BiographyStyle.hair, CircleShape)
            .padding(horizontal = 9.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // close gives a solid dot, mid gives a faint hollow ring, and every other tone gives a
        // full-strength hollow ring.
        ToneDot(
            filled = tone == RelationshipPairTone.close,
            faint = tone == RelationshipPairTone.mid,
            size = 7.dp,
        )
        // Only the mid tone softens the label to ink2; every other tone uses full ink.
        PairText(
            label, 12f,
            if (tone == RelationshipPairTone.mid) BiographyStyle.ink2 else BiographyStyle.ink,
            bold = true,
        )
    }
}

/**
 * Circle that is filled with ink or transparent, always with a 1.2dp ring. faint lowers the ring's
 * alpha from 0.9 to 0.45. TodayCell reuses it for the day tones.
 */
@Composable
private fun ToneDot(filled: Boolean, faint: Boolean, size: Dp) {
    Box(
        modifier = Modifier
            .size(size)
            .clip(CircleShape)
            .background(if (filled) BiographyStyle.ink else Color.Transparent)
            .border(
                1.2.dp,
                BiographyStyle.ink.copy(alpha = if (faint) 0.45f else 0.9f),
                CircleShape,
            ),
    )
}

/**
 * Tappable chip that asks the env to open the partner and relation swap sheet.
 */
@Composable
private fun RelationChip(env: PairPaperEnv, relation: RelationshipPairBook.Relation) {
    // The "general" relation is treated as no relation chosen yet: the chip becomes a vermilion
    // "choose relation" prompt instead of showing the relation label.
    val isGeneral = relation.id == "general"
    Row(
        modifier = Modifier
            .pressable { Analytics.click("relation_chip_open_swap_sheet"); env.onOpenSwap() }
            .border(
                0.8.dp,
                if (isGeneral) BiographyStyle.vermilion.copy(alpha = 0.6f) else BiographyStyle.hair,
                CircleShape,
            )
            .padding(horizontal = 8.dp, vertical = 3.dp)
            .semantics {
                contentDescription = ChineseScript.display(
                    "关系：${relation.label}，点开可换"
                )
                role = Role.Button
            },
        horizontalArrangement = Arrangement.spacedBy(3.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // maxLines = 1 keeps the chip one line tall, so a long relation label is clipped rather
        // than wrapped.
        PairText(
            if (isGeneral) "选关系" else "关系 · ${relation.label}", size = 11.5f,
            color = if (isGeneral) BiographyStyle.vermilion else BiographyStyle.ink,
            bold = true,
            maxLines = 1,
        )
        SFSymbolIcon(
            "chevron.down", size = 8.dp,
            color = if (isGeneral) BiographyStyle.vermilion else BiographyStyle.ink,
            weight = FontWeight.Bold,
        )
    }
}

// Section heading: optional object seal, the title, a hairline filling the rest, optional trailing content.
@Composable
private fun SectionTitle(
    env: PairPaperEnv,
    title: String,
    focus: RelationshipPairFocus? = null,
    trailing: (@Composable RowScope.() -> Unit)? = null,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (focus != null) {
            ObjectSeal(env, focus)
        }
        // The title can shrink to 85% of 15sp, and the semantics mark it as a heading for
        // accessibility navigation.
        ShrinkText(
            title,
            TodayType.serif(15f, true),
            BiographyStyle.ink,
            Modifier.semantics { heading() },
            0.85f,
        )
        // The weighted hairline takes all the width between the title and the trailing content, so
        // trailing toggles and pills always sit at the row's end.
        Box(
            Modifier
                .weight(1f)
                .height(0.6.dp)
                .background(BiographyStyle.hair),
        )
        if (trailing != null) {
            trailing()
        }
    }
}

// Tappable seal that asks the environment to show the focused object in the picture.
@Composable
private fun ObjectSeal(env: PairPaperEnv, focus: RelationshipPairFocus) {
    Box(
        Modifier
            .pressable {
                Analytics.click("object_seal_show_in_picture")
                env.onShowInPicture(focus)
            }
            .semantics {
                contentDescription = ChineseScript.display("画里的" + focus.title)
                role = Role.Button
            },
    ) {
        RelationshipObjectSeal(focus)
    }
}

/**
 * A fixed 24 by 22dp slot, so rows with and without a seal keep their text columns at the same
 * indent.
 */
@Composable
private fun SealSlot(env: PairPaperEnv, focus: RelationshipPairFocus?) {
    // The box is laid out even when focus is null, which is what keeps the text in every row
    // aligned.
    Box(
        Modifier
            .size(24.dp, 22.dp),
        contentAlignment = Alignment.Center,
    ) {
        val f = focus
        if (f != null) {
            ObjectSeal(env, f)
        }
    }
}

@Composable
private fun RowScope.NoteToggle(
    env: PairPaperEnv,
    cardId: String,
    section: RelationshipMatchLogic.Section,
    noteCount: Int,
) {
    // Only shown from the second section on, and only when the card has notes.
    if (env.sectionIndex(section) < 1 || noteCount <= 0) return
    // Whether the notes are open is looked up per card id in env.openNotes, so each section's
    // toggle works on its own.
    val isOpen = cardId in env.openNotes
    Row(
        modifier = Modifier
            .heightIn(min = 32.dp)
            .plainClickable(
                onClick = {
                    Analytics.click("note_toggle_open_notes_remove")
                    env.onToggleNotes(cardId)
                },
            )
            .semantics {
                contentDescription = ChineseScript.display(
                    if (isOpen) "收起这张卡的批语" else "展开这张卡的" + noteCount + "条批语"
                )
                role = Role.Button
            },
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The seal border gets stronger when the notes are open.
        ProMarkSeal(env, isOpen)
        // Closed, the toggle shows the hidden-note count in vermilion italics; open, it shows the
        // short "close" copy in ink3.
        PairText(
            text = if (isOpen) env.cp("proLess", "收") else noteCount.toString(),
            size = 11.5f,
            color = if (isOpen) BiographyStyle.ink3 else BiographyStyle.vermilion,
            italic = !isOpen,
            singleLine = true,
        )
    }
}

/**
 * 18dp "pro" mark with a vermilion rounded border. emphasized raises the border alpha from 0.6 to
 * 0.9.
 */
@Composable
private fun ProMarkSeal(env: PairPaperEnv, emphasized: Boolean = false) {
    Box(
        Modifier
            .size(18.dp)
            .border(0.8f.dp, BiographyStyle.vermilion.copy(if (emphasized) 0.9f else 0.6f), ContinuousRoundedRectShape(4.dp)),
        contentAlignment = Alignment.Center,
    ) { PairText(env.cp("proMark", "批"), 10.5f, BiographyStyle.vermilion, italic = true, singleLine = true) }
}

/**
 * A pro note row: the mark seal, then the note text at 12.5sp with 3.5 extra line spacing.
 */
@Composable
private fun ProNote(env: PairPaperEnv, note: String?, modifier: Modifier = Modifier) {
    // Null and empty notes both make this return without drawing, so callers can pass optional pro
    // fields straight in.
    if (note.isNullOrEmpty()) return
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        ProMarkSeal(env)
        BiographyBalanced(Modifier.weight(1f, fill = false)) { PairText(note, 12.5f, BiographyStyle.ink3, lineHeightExtra = 3.5f) }
    }
}

/**
 * An underlined term that opens a gloss when tapped. fallbackGloss is used only when neither the
 * book nor the glossary has the term.
 */
@Composable
private fun TermChip(env: PairPaperEnv, term: String, modifier: Modifier = Modifier, fallbackGloss: String? = null) {
    val underlineColor = BiographyStyle.ink3.copy(alpha = 0.6f)
    Text(
        text = term,
        color = BiographyStyle.ink2,
        maxLines = 1,
        style = TodayType.serifFixed(12f, true),
        // 点开术语解释
        modifier = modifier
            .plainClickable {
                Analytics.click("term_chip_note")
                // 优先用本书里的条目（含 inPicture），否则退回通用词典，再退回传入的 fallbackGloss
                val note = env.book.notes.firstOrNull { it.term == term }
                val gloss = if (note != null) {
                    BiographyGloss(note.term, note.text, inPicture = RelationshipMatchLogic.inPicture(term))
                } else {
                    BiographyGlossary.gloss(term)
                        ?: BiographyGloss(term, fallbackGloss ?: "")
                }
                env.onShowGloss(gloss)
            }
            .padding(vertical = 5.dp)
            // 文字下方的虚线下划线
            .drawBehind {
                // Because drawBehind comes after the padding, size is the text's own area, so the
                // dashes sit 4dp above the text's bottom edge, with 1dp dashes and 2dp gaps.
                val y = size.height - 4.dp.toPx()
                drawLine(
                    color = underlineColor,
                    start = Offset(0f, y),
                    end = Offset(size.width, y),
                    strokeWidth = 1.dp.toPx(),
                    pathEffect = PathEffect.dashPathEffect(floatArrayOf(1.dp.toPx(), 2.dp.toPx())),
                )
            }
            .semantics { contentDescription = ChineseScript.display("术语 $term，点开解释"); role = Role.Button },
    )
}

// ─────────────── 设置 / 说明 ───────────────

@Composable
private fun FrameSheet(env: PairPaperEnv, frame: RelationshipPairBook.Frame) {
    // Opening section: the frame title, its main text, an optional "do" row and an optional pro
    // note.
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        SectionTitle(env, frame.title)
        Gentle { PairText(frame.text, 15.5f, BiographyStyle.ink, lineHeight = 5f, nonBlocking = true) }
        if (frame.doText.isNotEmpty()) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // The positional true, true set medium and fixed, so the "do" label uses the bold
                // fixed serif. The 2dp top padding lines it up with the first line of the larger
                // text beside it.
                PairText(cp(env, "snagDo", "可以这样"), 11f, BiographyStyle.ink2, Modifier.padding(top = 2.dp), true, true)
                Gentle(Modifier.weight(1f, fill = false)) { PairText(frame.doText, 14f, BiographyStyle.ink2, lineHeight = 4f) }
            }
        }
        ProNote(env, frame.pro)
    }
}

/**
 * Line notes: a header with the notes toggle, then one row per line with an optional seal, a
 * title, a term chip and text, separated by hairlines.
 */
@Composable
private fun LinesSheet(env: PairPaperEnv) {
    val book = env.book
    // Only the pro field of each line is passed to noteStats; its hidden count becomes the number
    // shown on the toggle.
    val st = RelationshipMatchLogic.noteStats(book.lines.map { it.pro })
    // The seal column is only laid out when at least one line has a seal kind.
    val viaTerm = book.lines.any { env.objectKind(it.term) != null }
    // Read once for the whole section, so every line's pro note is folded in or out together.
    val expLines = env.showsAllNotes("lines", RelationshipMatchLogic.Section.Lines)
    Column(
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        SectionTitle(env, env.cp("secLines", "你们是怎么挨着的")) { NoteToggle(env, "lines", RelationshipMatchLogic.Section.Lines, st.hidden) }
        Column(
            modifier = Modifier.fillMaxWidth(),
        ) {
            book.lines.forEachIndexed { i, line ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // When the seal column is laid out, lines without an object kind get an empty
                    // slot, keeping all titles aligned.
                    if (viaTerm) SealSlot(env, env.objectKind(line.term))
                    Column(
                        Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(3.dp),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            PairText(
                                line.title,
                                fontSize = 15f,
                                color = BiographyStyle.ink,
                                weightAccent = true,
                                modifier = Modifier.weight(1f, fill = false),
                            )
                            Spacer(Modifier.weight(1f))
                            // The line's own text is the chip's fallback gloss when neither the
                            // book's notes nor the glossary has an entry for the term.
                            TermChip(env, line.term, fallbackGloss = line.text)
                        }
                        Gentle {
                            PairText(
                                line.text,
                                fontSize = 14f,
                                color = BiographyStyle.ink2,
                                lineSpacing = 4f,
                            )
                        }
                        // ProNote does nothing for a line with no pro note, so only some lines
                        // show a note when the section is expanded.
                        if (expLines) FoldReveal { ProNote(env, line.pro, Modifier.padding(top = 5.dp)) }
                    }
                }
                // Hairline between lines, none after the last one.
                if (i < book.lines.lastIndex) HairRule(12.dp)
            }
        }
    }
}

/**
 * Give section: a header with an optional lamp seal, an optional subtitle, the give rows, then the
 * folded pro note.
 */
@Composable
private fun GiveSheet(env: PairPaperEnv) {
    val book = env.book
    Column(
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        val title = cp(env, "secGive", "谁给谁递东西")
        SectionTitle(
            env,
            title,
            if (RelationshipPairFocus.Lamp.exists(book.scene)) RelationshipPairFocus.Lamp else null,
        ) {
            // The give section has a single pro note, so the toggle's count is 0 or 1; with 0
            // NoteToggle draws nothing.
            NoteToggle(env, "give", RelationshipMatchLogic.Section.Give, if (book.give.pro.isNullOrEmpty()) 0 else 1)
        }

        // The subtitle is skipped when it is empty or repeats the section title word for word.
        if (book.give.title.isNotEmpty() && book.give.title != title) {
            Gentle { PairText(book.give.title, 15f, BiographyStyle.ink, bold = true, spacingAfter = 4f) }
        }

        // item 之间 hairRule × item；默认无边框无底色，敷在纸上
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            book.give.items.forEachIndexed { index, item ->
                GiveRow(env, item)
                // A rule goes between items only, so one item gives no rule and three items give
                // two.
                if (index < book.give.items.size - 1) HairRule(12.dp)
            }
        }

        // The pro note only unfolds when env says all notes of this section are shown; ProNote
        // still draws nothing if give.pro is empty.
        if (env.showsAllNotes("give", RelationshipMatchLogic.Section.Give)) {
            FoldReveal { ProNote(env, book.give.pro) }
        }
    }
}

/**
 * One give row: a fixed 64dp direction column on the left and the item text filling the rest.
 */
@Composable
private fun GiveRow(env: PairPaperEnv, item: RelationshipPairBook.GiveLine) {
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
        // 方向列：复用 GiveDirection，固定等宽留白，左对齐
        Box(modifier = Modifier.width(64.dp), contentAlignment = Alignment.TopStart) {
            GiveDirection(env, item)
        }
        // 内容：始终 wrap，不抢占对侧栏位；自然高度，与方向列同顶对齐
        Gentle(Modifier.weight(1f, fill = false)) {
            PairText(item.text, 14f, BiographyStyle.ink2, spacingAfter = 4f)
        }
    }
}

// Shows who gives to whom in a pair, with the element seal when one is set.
@Composable
private fun GiveDirection(env: PairPaperEnv, line: RelationshipPairBook.GiveLine) {
    // An empty element string leaves out the element seal in both arrow layouts.
    val element = line.element
    val b = env.book
    when (line.direction) {
        "both" -> Column(
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            PairText(cp(env, "giveBoth", "两个人"), 13f, BiographyStyle.ink, bold = true)
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                SFSymbolIcon(
                    "arrow.left.arrow.right",
                    size = 10.dp,
                    tint = BiographyStyle.ink3,
                    weight = FontWeight.SemiBold,
                )
                if (element.isNotEmpty()) ElementSeal(element)
            }
        }

        "a→b", "b→a" -> {
            // Any direction other than "both", "a→b" or "b→a" falls through to the "both lacking"
            // label.
            val isAToB = line.direction == "a→b"
            Column(
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // For "a→b" person a's name is on top and b's below the down arrow; "b→a" swaps
                // the two names.
                PairText(
                    (if (isAToB) b.a else b.b).name,
                    13f, BiographyStyle.ink, bold = true, maxLines = 1,
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    SFSymbolIcon(
                        "arrow.down",
                        size = 10.dp,
                        tint = BiographyStyle.ink3,
                        weight = FontWeight.SemiBold,
                    )
                    if (element.isNotEmpty()) ElementSeal(element)
                }
                PairText(
                    (if (isAToB) b.b else b.a).name,
                    13f, BiographyStyle.ink, bold = true, maxLines = 1,
                )
            }
        }

        else -> PairText(cp(env, "giveNone", "都缺"), 13f, BiographyStyle.ink2, bold = true)
    }
}

/** A small seal tinted by the element, with the element's character centered on it. */
@Composable
internal fun ElementSeal(element: String) {
    // Seal colour comes from AppProfileEnvironment.tint for the element string at 92% alpha, so an
    // element the tint does not know still draws its character.
    Box(
        modifier = Modifier
            .size(18.dp)
            .background(AppProfileEnvironment.tint(element).copy(alpha = 0.92f), ContinuousRoundedRectShape(4.dp)),
        contentAlignment = Alignment.Center,
    ) {
        // Positional true, true are medium and fixed, so the character uses the bold fixed serif
        // on the warm light ink.
        PairText(element, 11f, hex("FFF3E6"), Modifier, true, true)
    }
}

/** The "snags" section: a title with its note toggle, then one row per snag separated by hair rules. */
@Composable
private fun SnagSheet(env: PairPaperEnv) {
    val book = env.book
    val logic = RelationshipMatchLogic
    // Hidden-note count for the snag section's toggle, taken from each snag's pro field.
    val stats = logic.noteStats(book.snags.map { it.pro })
    // If any snag has an object kind, every row gets a seal slot so the text columns line up.
    val multiForm = book.snags.any { env.objectKind(it.term) != null }
    // Read once, so all snag rows fold their pro notes in or out together.
    val expanded = env.showsAllNotes("snags", RelationshipMatchLogic.Section.Snags)
    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        SectionTitle(env, cp(env, "secSnag", "容易卡住的地方")) {
            NoteToggle(env, "snags", RelationshipMatchLogic.Section.Snags, stats.hidden)
        }
        Column(modifier = Modifier.fillMaxWidth()) {
            book.snags.forEachIndexed { index, item ->
                SnagRow(env, item, multiForm, expanded)
                if (index < book.snags.size - 1) HairRule(14.dp)
            }
        }
    }
}

/**
 * One snag: an optional seal, a title with a term chip, an optional picture line, the text, an
 * optional "do" line and the folded pro note.
 */
@Composable
private fun SnagRow(env: PairPaperEnv, snag: RelationshipPairBook.Snag, showSeal: Boolean, showReveal: Boolean) {
    val book = env.book
    val focus = env.objectKind(snag.term)
    // True when a book line on the same term already mentions the picture, so it is not repeated here.
    val hasPic = snag.term.isNotEmpty() &&
        book.lines.any { it.term == snag.term && it.text.contains("画里") }
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        if (showSeal) SealSlot(env, focus)
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                PairText(snag.title, 16f, BiographyStyle.ink, Modifier.weight(1f, fill = false), weight2 = true)
                Spacer(Modifier.weight(1f))
                if (snag.term.isNotEmpty()) {
                    // The snag's own text is the chip's fallback gloss.
                    TermChip(env, snag.term, fallbackGloss = snag.text)
                }
            }
            // The picture line is skipped when a seal already points into the picture, when the
            // snag has no picture text, or when a line on the same term covers it.
            if (focus == null && snag.picture.isNotEmpty() && !hasPic) {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                    PairText(cp(env, "picture", "画里"), 11f, BiographyStyle.ink3, weight2 = true, label = true)
                    Gentle(Modifier.weight(1f, fill = false)) { PairText(snag.picture, 13f, BiographyStyle.ink3, maxLines = 3) }
                }
            }
            // Text and the "do" line are each capped at four lines; overflow is clipped, as in
            // every PairText.
            Gentle { PairText(snag.text, 14f, BiographyStyle.ink, maxLines = 4) }
            if (snag.doText.isNotEmpty()) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                    modifier = Modifier.padding(top = 2.dp),
                ) {
                    PairText(cp(env, "snagDo", "可以这样"), 11f, BiographyStyle.ink2, weight2 = true, label = true, modifier = Modifier.padding(top = 2.dp))
                    Gentle(Modifier.weight(1f, fill = false)) { PairText(snag.doText, 14f, BiographyStyle.ink2, maxLines = 4) }
                }
            }
            // ProNote inside still draws nothing if this snag's pro field is null or empty.
            if (showReveal) {
                FoldReveal { ProNote(env, snag.pro, modifier = Modifier.padding(top = 2.dp)) }
            }
        }
    }
}


/**
 * Action section: the weekly action and why, a scheduling pill in the header, and a done toggle
 * for real books.
 */
@Composable
private fun ActionSheet(env: PairPaperEnv, action: RelationshipPairBook.Action) {
    val book = env.book
    // Read once, so the toggle's colours, icon, label and accessibility text all come from the
    // same state.
    val actionDone = env.actionDone

    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        SectionTitle(env, env.cp("secAction", "这周一起做一件事")) {
            // Scheduling is hidden for the demo and for profile previews. The memo is given the
            // action text and the current instant, taken when the pill is tapped, not when it was
            // drawn.
            if (!book.isDemo && !env.profile.isPreview) {
                BiographyCinnabarPill(
                    "定个日子",
                    "calendar",
                    { env.onOpenScheduleMemo(ScheduleMemoEntryContext.directMemo(Instant.now(), action.doText)) },
                    accessibilityLabel = "定个日子一起做，进择期备忘",
                    minWidth = PairPillMinWidth,
                )
            }
        }
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Gentle {
                PairText(
                    action.doText,
                    20f,
                    BiographyStyle.ink,
                    bold = true,
                    lineSpacing = 5f,
                )
            }
            Gentle {
                PairText(
                    action.why,
                    14f,
                    BiographyStyle.ink2,
                    lineSpacing = 4f,
                )
            }
        }

        // The done toggle is hidden only for the demo book; a profile preview still shows it.
        if (!book.isDemo) {
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Row(
                    modifier = Modifier
                        .pressable { Analytics.click("action_sheet_toggle_action_done"); env.onToggleActionDone() }
                        .background(
                            if (actionDone) BiographyStyle.vermilion.copy(alpha = 0.94f) else BiographyStyle.vermilionSoft,
                            ContinuousRoundedRectShape(12.dp),
                        )
                        .padding(horizontal = 11.dp)
                        .widthIn(min = PairPillMinWidth)
                        .height(32.dp)
                        .semantics {
                            role = Role.Button
                            contentDescription = ChineseScript.display(if (actionDone) "已记下这周做到了，再点取消" else "记下这周做到了")
                        },
                    horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Icon and label share one color that flips with the done state
                    val contentColor = if (actionDone) hex("FFF3E6") else BiographyStyle.vermilion
                    SFSymbolIcon(
                        if (actionDone) "checkmark.seal.fill" else "seal",
                        size = 13.dp,
                        tint = contentColor,
                        weight = FontWeight.SemiBold,
                    )
                    PairText(
                        if (actionDone) env.cp("btnDoneOn", "已做到") else env.cp("btnDone", "做到了"),
                        13f,
                        contentColor,
                        bold = true,
                        semibold = true,
                        maxLines = 1,
                    )
                }
                // The trailing spacer keeps the toggle at its minimum pill width on the start side
                // instead of stretching across the row.
                Spacer(Modifier.weight(1f))
            }
        }
    }
}

// TodaySheet
@Composable
private fun TodaySheet(env: PairPaperEnv, today: RelationshipPairBook.Today) {
    // Today section: a header with the date and an optional shortcut pill, two person cells split
    // by a divider, then the shared line for the day.
    val book = env.book
    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        SectionTitle(env, cp(env, "secToday", "今天两个人")) {
            // The date is formatted by RelationshipMatchLogic.monthDay and shown next to the pill,
            // before it.
            PairText(RelationshipMatchLogic.monthDay(today.date),
                11f, BiographyStyle.ink3, italic = true)
            // The shortcut to the full "today" page is hidden for demo books and profile previews.
            if (!book.isDemo && !env.profile.isPreview) {
                val prefix = book.a.name + "今天的整页，进今日参考"
                BiographyCinnabarPill(
                    title = "今天的整页",
                    systemImage = "sun.max",
                    onClick = env.onOpenTodayReference,
                    accessibilityLabel = prefix,
                    minWidth = PairPillMinWidth
                )
            }
        }
        // IntrinsicSize.Min makes the row as tall as its taller cell, which lets the divider's
        // fillMaxHeight reach the full height.
        Row(modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min),
            horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            TodayCell(name = book.a.name,
                tone = TodayDayTone(today.aTone), wordTitle = today.aToneWord, weather = today.aWeatherWord,
                modifier = Modifier.weight(1f))
            // thin vertical divider
            Box(modifier = Modifier.padding(vertical = 2.dp).fillMaxHeight().width(0.6.dp).background(BiographyStyle.hair))
            TodayCell(name = book.b.name,
                tone = TodayDayTone(today.bTone), wordTitle = today.bToneWord, weather = today.bWeatherWord,
                modifier = Modifier.weight(1f))
        }
        Gentle { PairText(today.line, 14f, BiographyStyle.ink, lineSpacingDp = 4f) }
    }
}

/**
 * One person's day: name, a tone dot with the tone word, and the weather word in italics.
 */
@Composable
private fun TodayCell(name: String, tone: TodayDayTone, wordTitle: String, weather: String, modifier: Modifier) {
    // good uses full ink, flat uses ink2, and every other tone uses ink3; the same split picks the
    // dot style below.
    val barInk = when (tone) {
        TodayDayTone.good -> BiographyStyle.ink
        TodayDayTone.flat -> BiographyStyle.ink2
        else -> BiographyStyle.ink3
    }
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(5.dp)) {
        PairText(name, 15f, BiographyStyle.ink, bold = true, maxLines = 1)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
            ToneDot(filled = tone == TodayDayTone.good, faint = tone == TodayDayTone.flat, size = 7.dp)
            PairText(wordTitle, 13f, barInk, bold = tone == TodayDayTone.good)
        }
        PairText(weather, 11.5f, BiographyStyle.ink3, italic = true)
    }
}

// Section with the pillar blocks of both people, separated by a hair rule.
@Composable
private fun PillarsSheet(env: PairPaperEnv) = Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
    // Person a's block comes first, then a hairline, then b's; the order does not depend on who is
    // the partner.
    SectionTitle(env, cp(env, "secPillars", "两张命盘"))
    PillarsBlock(env.book.a)
    HairRule()
    PillarsBlock(env.book.b)
}

// One person's header line, then either the pillar columns or the plain bazi text when no pillars exist.
@Composable
private fun PillarsBlock(person: RelationshipPairBook.Person) = Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
        PairText(person.name, 15f, BiographyStyle.ink, bold = true, maxLines = 1)
        // Summary line joining day master, element and level, with the ge ju name added only when
        // it is non-empty. It shrinks to at most 80% before clipping.
        ShrinkText(
            "${person.dayMaster}${person.element}日主 · ${person.level}${if (person.geJuName.isNullOrEmpty()) "" else " · ${person.geJuName}"}",
            TodayType.serifFixed(12f),
            BiographyStyle.ink2,
            modifier = Modifier.weight(1f, fill = false),
            minScale = 0.8f,
        )
    }
    val pillars = person.pillars
    // A null or empty pillar list falls back to one line of plain bazi text.
    if (!pillars.isNullOrEmpty()) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
            pillars.forEach { pillar -> PillarColumn(pillar, Modifier.weight(1f)) }
        }
    } else {
        PairText("八字 ${person.bazi}", 12f, BiographyStyle.ink3, singleLine = true)
    }
}

// Draws one pillar column: its label, ten-god, heavenly stem, earthly branch,
// na yin and hidden stems. The day pillar gets a highlighted background.
@Composable
private fun PillarColumn(pillar: RelationshipPairBook.Pillar, modifier: Modifier = Modifier) {
    // The day pillar is found by comparing its position to "日" exactly; any other value gets no
    // highlight and the softer ten-god ink.
    val isDay = pillar.position == "日"
    Column(
        modifier = modifier
            .background(if (isDay) BiographyStyle.vermilionSoft else Color.Transparent, ContinuousRoundedRectShape(8.dp))
            .padding(vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The column label is the position with "柱" added after it.
        PairText(text = "${pillar.position}柱", size = 10.5f, color = BiographyStyle.ink3, centered = true)
        PairText(text = pillar.shiShen.orEmpty(), size = 11f, color = if (isDay) BiographyStyle.ink else BiographyStyle.ink2, bold = true, centered = true)
        PairText(text = pillar.gan, size = 22f, color = BiographyStyle.ink, bold = true, centered = true)
        PairText(text = pillar.zhi, size = 22f, color = BiographyStyle.ink, bold = true, centered = true)
        ShrinkText(
            text = pillar.naYin.orEmpty(),
            style = TodayType.serifFixed(10.5f),
            color = BiographyStyle.ink3,
            minScale = 0.7f,
        )
        Column(verticalArrangement = Arrangement.spacedBy(1.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // A null hidden-stem list draws an empty column, and each stem is stacked 1dp apart.
            pillar.zangGan.orEmpty().forEach { gan ->
                PairText(text = gan, size = 10f, color = BiographyStyle.ink3, centered = true)
            }
        }
    }
}

// The "why" sheet: a toggle header row, then either the notes with the closing text
// or a one-line hint that opens them.
@Composable
private fun WhySheet(env: PairPaperEnv) {
    val book = env.book
    val why = book.why ?: emptyList()
    val stats = RelationshipMatchLogic.noteStats(why.map { it.pro })
    val showNotes = env.showsAllNotes("why", RelationshipMatchLogic.Section.Why)
    // The chevron spins between 0 and 180 degrees with the same spring used by the sheet's size
    // animation, so the rotation and the height change move together.
    val chevron by animateFloatAsState(
        targetValue = if (env.showsWhy) 180f else 0f,
        animationSpec = spring(dampingRatio = 0.86f, stiffness = 305f),
        label = "whyChevron",
    )
    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The whole header row except the notes toggle is one tap target, and it keeps at
            // least a 28dp height.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = 28.dp)
                    .plainClickable {
                        Analytics.click("why_sheet_toggle_why")
                        env.onToggleWhy()
                    }
                    .semantics {
                        heading()
                        contentDescription = ChineseScript.display(
                            if (env.showsWhy) "\u6536\u8d77\u8fd9\u5e45\u753b\u7684\u6765\u7531"
                            else "\u5c55\u5f00\u8fd9\u5e45\u753b\u7684\u6765\u7531"
                        )
                    },
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                PairText(
                    cp(env, "secWhy", "\u4e3a\u4ec0\u4e48\u662f\u8fd9\u6837"),
                    15f,
                    BiographyStyle.ink,
                    bold = true,
                    maxLines = 1,
                )
                Box(
                    Modifier
                        .weight(1f)
                        .height(0.6.dp)
                        .background(BiographyStyle.hair)
                )
                SFSymbolIcon(
                    "chevron.down",
                    11.dp,
                    BiographyStyle.ink3,
                    Modifier.rotate(chevron),
                    FontWeight.SemiBold,
                )
            }
            // The notes toggle only appears while the why section is open, so a collapsed section
            // shows no note count.
            if (env.showsWhy) {
                NoteToggle(env, "why", RelationshipMatchLogic.Section.Why, stats.hidden)
            }
        }
        if (env.showsWhy) {
            FoldReveal {
                Column(Modifier.fillMaxWidth()) {
                    why.forEachIndexed { index, w ->
                        WhyRow(env, w, showNotes)
                        if (index < why.size - 1) {
                            HairRule(11.dp)
                        }
                    }
                    // The closing text comes after all why rows and only while the section is
                    // open; null and empty both hide it.
                    val closing = book.closing
                    if (!closing.isNullOrEmpty()) {
                        Gentle(Modifier.padding(top = 14.dp)) {
                            Box(contentAlignment = Alignment.TopStart) {
                                PairText(
                                    closing,
                                    13.5f,
                                    BiographyStyle.ink3,
                                    bold = true,
                                    lineSpacing = 5.5f,
                                )
                            }
                        }
                    }
                }
            }
        } else {
            // Collapsed state: a two-line preview that also opens the section, logged under its
            // own event name.
            Box(
                Modifier
                    .fillMaxWidth()
                    .plainClickable {
                        Analytics.click("why_sheet_toggle_why_2")
                        env.onToggleWhy()
                    }
            ) {
                // The preview is the first reason's text; with no reasons the copy hint is shown
                // instead.
                val text = why.firstOrNull()?.text ?: cp(
                    env,
                    "whyHint",
                    "\u4e24\u4eba\u76d8\u91cc\u54ea\u51e0\u4e2a\u5b57\u78b0\u5728\u4e00\u8d77\uff0c\u753b\u91cc\u7684\u6865\u3001\u6c9f\u3001\u96fe\u3001\u77f3\u3001\u706f\u5404\u4ece\u54ea\u6765\u3002",
                )
                PairText(
                    text,
                    14f,
                    BiographyStyle.ink2,
                    lineSpacing = 4f,
                    maxLines = 2,
                )
            }
        }
    }
}

/** One reason: a short label + chips on the left, the gentle sentence on the right, the technical note folded. */
@Composable
private fun WhyRow(env: PairPaperEnv, w: RelationshipPairBook.Why, showPro: Boolean) {
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
        Column(
            modifier = Modifier.width(64.dp),
            verticalArrangement = Arrangement.spacedBy(5.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            if (!w.chars.isNullOrEmpty()) ShrinkText(
                w.chars,
                TodayType.serifFixed(13f, italic = true),
                BiographyStyle.ink,
                minScale = 0.8f,
            )
            if (!w.term.isNullOrEmpty()) TermChip(env, w.term, fallbackGloss = w.text)
        }
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Gentle { PairText(w.text, 14f, BiographyStyle.ink, lead = 4f) }
            // The pro note only unfolds when the why notes are expanded, and ProNote still hides
            // an empty one.
            if (showPro) FoldReveal { ProNote(env, w.pro) }
        }
    }
}

/**
 * Family section: choose another person to pair with, or a prompt to add one.
 */
@Composable
private fun FamilySheet(env: PairPaperEnv) {
    val book = env.book
    // In the demo partnerId is null, so no chip is marked as selected and every candidate counts
    // as another person.
    val partnerId = if (!book.isDemo) env.partner?.id else null
    // Chips only make sense when at least one candidate differs from the current partner.
    val other = env.candidates.filter { it.id != partnerId }
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        SectionTitle(env, cp(env, "secFamily", "换一个人看")) {
            if (!env.profile.isPreview) BiographyCinnabarPill(cp(env, "btnCreate", "加一个人"), "plus", env.onCreateProfile, accessibilityLabel = "加一个人的档案")
        }
        // With no candidates only the "add a person" prompt shows; the early return skips the chip
        // and note branches.
        if (env.candidates.isEmpty()) {
            PairText(
                text = cp(env, "pickEmpty", "加一个人，就能看你们两个。"),
                size = 13f,
                color = BiographyStyle.ink2,
            )
            return@Column
        }
        if (other.isNotEmpty()) {
            // All candidates are listed, including the current partner, which is marked selected;
            // choosing one calls env.onChoosePartner with it.
            FlowChips(
                env.candidates.map { FlowChip(it.id, it.name, it.id == partnerId) },
                env.onChoosePartner,
            )
            return@Column
        }
        // Reached only when every candidate is the current partner. The hint about adding a third
        // profile is hidden for previews and the demo, which leaves just the title row.
        if (!env.profile.isPreview && !book.isDemo) {
            ShrinkText(
                text = cp(env, "pickOnlyTwo", "只有你们两位档案，再加一个人就能换着看。"),
                style = TodayType.serif(13f),
                color = BiographyStyle.ink2,
                minScale = 0.85f,
            )
        }
    }
}
