/*
 * Builds the text and small views of the match page: localImprint fills one of two templates from
 * a pair book, FooterNote renders a centred two-line consent note, and PreviewSheet lays out a
 * card explaining the tool with a close button and three PreviewRow lines. localImprint only reads
 * the book and returns a string. The composables hold no state and call back only through the
 * onClose lambda passed to PreviewSheet.
 */
package com.belnorel.app.feature.tools.relationshipmatch

// Pieces of the match page that nothing calls, moved here unchanged from RelationshipMatchPage.kt:
// localImprint reads RelationshipMatchNode and book.terms, which no model declares; the footer note
// and the preview sheet use glyph kinds and BiographyStyle members declared nowhere. This file stays
// out of the build.

import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.layout.layout
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.LocalAppSession
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.api.TodayCopy
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.AppSession
import com.belnorel.app.design.AppTopBarMetrics
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.LocalAppSafeInsets
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.easeOut
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.iosTextShadow
import com.belnorel.app.design.pressable
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.biography.ui.BiographyGloss
import com.belnorel.app.feature.profile.deps.BiographySealButton
import com.belnorel.app.feature.season.ScheduleMemoEntryContext
import com.belnorel.app.feature.season.support.BiographyGentle
import com.belnorel.app.feature.season.support.ShrinkText
import com.belnorel.app.ink.InkGlyph
import com.belnorel.app.ink.InkGlyphKind
import com.belnorel.app.ink.InkGlyphWeight
import com.belnorel.app.ink.InkTopBarBackButton
import com.belnorel.app.ink.InkTopBarCapsuleButton
import com.belnorel.app.shared.AppLightFeedback
import com.belnorel.app.shared.AppLightInteractionKind
import com.belnorel.app.shared.AppLightInteractionStore
import com.belnorel.app.shared.SFSymbolIcon
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * A non-null runoffLetter selects the runoff template, which ignores node and uses the two names
 * instead of the pair.
 */
private fun localImprint(book: RelationshipPairBook, node: RelationshipMatchNode, runoffLetter: String?): String {
    // Used as an expression, this when must cover every node, so adding a node requires a new
    // term.
    val nodeName = when (node) {
        // Each node picks its own term, so with a pair text of "甲乙" and an imprint template
        // "{pair}·{node}", Final yields "甲乙·" followed by book.terms.final.
        RelationshipMatchNode.Contest -> book.terms.contest
        RelationshipMatchNode.SemiFinal -> book.terms.semiFinal
        RelationshipMatchNode.Final -> book.terms.final
        RelationshipMatchNode.ThirdPlace -> book.terms.thirdPlace
    }
    // The runoff branch never reads nodeName, yet the when above still runs for every call.
    return if (runoffLetter == null) {
        // Replacements run in order, so a "{node}" inside the pair text is also replaced.
        book.terms.imprintTemplate
            .replace("{pair}", book.pair)
            .replace("{node}", nodeName)
    } else {
        // These replacements also run in order, so a "{second}" or "{letter}" appearing inside the
        // first name, or a "{letter}" inside the second name, is substituted too.
        book.terms.runoffImprintTemplate
            .replace("{first}", book.a.name)
            .replace("{second}", book.b.name)
            .replace("{letter}", runoffLetter)
    }
}

/**
 * Renders a centred consent note: one line framed by two faint sparkle glyphs, and a smaller line
 * below it.
 */
@Composable
private fun FooterNote() {
    Column(
        modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        // Both glyphs share size and colour, so the centred text sits between matching marks.
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            InkGlyph(InkGlyphKind.Sparkle, iconSize = 9.dp, color = BiographyStyle.vermilion.copy(alpha = 0.45f))
            Text("两个人必须都同意，才会开始写这》", color = BiographyStyle.ink3, style = TodayType.serif(11.5f))
            InkGlyph(InkGlyphKind.Sparkle, iconSize = 9.dp, color = BiographyStyle.vermilion.copy(alpha = 0.45f))
        }
        // The 48dp side padding narrows this smaller line, so it wraps inside a column narrower
        // than the line above.
        Text(
            "对方同意后，邀请会立即消失，记录也立刻删除，不会误写进对方生活。",
            color = BiographyStyle.ink3,
            style = TodayType.serif(9.5f),
            modifier = Modifier.padding(horizontal = 48.dp),
        )
    }
}

/**
 * Renders a paper card with a header row, an intro sentence and three feature rows. onClose is
 * invoked only from the round × button in the header.
 */
@Composable
private fun PreviewSheet(onClose: () -> Unit) {
    // The padding before background is the outer margin. The padding after border is the inner
    // spacing.
    Column(
        modifier = Modifier
            .padding(horizontal = BiographyStyle.pageGutter, vertical = 8.dp)
            .background(BiographyStyle.paper, RoundedCornerShape(BiographyStyle.cardRadius))
            .border(0.6.dp, BiographyStyle.hair, RoundedCornerShape(BiographyStyle.cardRadius))
            .padding(18.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The header row centres the heart glyph, title and close button vertically.
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(7.dp)) {
            InkGlyph(InkGlyphKind.HeartOutline, iconSize = 13.dp, color = BiographyStyle.vermilion)
            Text("这是什么工具", color = BiographyStyle.ink, style = TodayType.serif(14f, true))
            // Pushes the close button to the row's end.
            Spacer(Modifier.weight(1f))
            // The clip comes before the background, so the faint ink tint fills a 24dp circle
            // instead of a square.
            Box(
                modifier = Modifier.size(24.dp).clip(CircleShape).background(BiographyStyle.ink2.copy(alpha = 0.07f)).pressable { onClose() },
                contentAlignment = Alignment.Center,
            ) { Text("×", color = BiographyStyle.ink2, style = TodayType.serif(12f, true)) }
        }
        // The top and bottom padding separate the intro sentence from the header above and the
        // feature rows below.
        Text(
            "把两个人摆到同一考场，请热带颓废 / 灰调白描编辑安排。",
            color = BiographyStyle.ink2,
            style = TodayType.serif(13f),
            modifier = Modifier.padding(top = 12.dp, bottom = 12.dp),
        )
        // The rows stack directly in the card's Column with no spacing between them.
        PreviewRow(InkGlyphKind.Anchor, "七项钩子", "每个主题先各说情绪，再说自己怎么表达，最后排行为。")
        PreviewRow(InkGlyphKind.Music, "有共振也有拉扯", "看到“情绪一样，表达打架”比“百分比”更有信息。")
        PreviewRow(InkGlyphKind.Envelope, "回执不回写", "对方同意后，邀请和回执都删除，不会写进你的生活。")
    }
}

/**
 * Renders one feature line: a small vermilion glyph on the left, with a bold title above a lighter
 * body text.
 */
@Composable
private fun PreviewRow(icon: InkGlyphKind, title: String, text: String) {
    Row(horizontalArrangement = Arrangement.spacedBy(9.dp)) {
        // The 3dp top padding moves the glyph down toward the title's first line, since the Row
        // aligns to the top.
        InkGlyph(icon, iconSize = 11.dp, color = BiographyStyle.vermilion.copy(alpha = 0.7f), modifier = Modifier.padding(top = 3.dp))
        // The Column is measured with the width the Row leaves after the glyph and its 9dp gap, so
        // long titles and texts wrap within that width.
        Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Text(title, color = BiographyStyle.ink, style = TodayType.serif(12.5f, true))
            Text(text, color = BiographyStyle.ink2, style = TodayType.serif(11.5f))
        }
    }
}

