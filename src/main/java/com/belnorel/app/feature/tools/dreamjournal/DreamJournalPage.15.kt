package com.belnorel.app.feature.tools.dreamjournal

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.easeInOut
import com.belnorel.app.design.plainClickable
import com.belnorel.app.design.withLineSpacing

/** 引用梦的原文；超过 90 个字符时默认折叠为三行，可展开/收起。 */
@Composable
private fun DreamQuote(text: String, expanded: Boolean, onToggle: (Boolean) -> Unit) {
    // Counts code points rather than UTF-16 chars, so an emoji or other surrogate pair counts as
    // one toward the 90 limit.
    val isLong = text.codePointCount(0, text.length) > 90
    Column(
        Modifier.padding(top = 4.dp).animateContentSize(tween(250, easing = easeInOut)),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Short text always renders in full through the gentle text, whatever the expanded flag
        // says.
        if (!expanded && isLong) {
            Text(
                "\u201c$text\u201d",
                color = BiographyStyle.ink2,
                overflow = TextOverflow.Clip,
                maxLines = 3,
                style = TodayType.serif(14f).withLineSpacing(5f),
            )
        } else {
            DreamGentleText("\u201c$text\u201d", size = 14f, color = BiographyStyle.ink2, lineSpacing = 5f)
        }
        // Only long text gets the toggle, so short text can never change the expanded state.
        if (isLong) {
            Text(
                if (expanded) "收起原文" else "看全部原文",
                Modifier.plainClickable {
                    Analytics.click("dream_quote_shows_full_dream_toggle")
                    // The caller owns the state; this only asks it to flip.
                    onToggle(!expanded)
                },
                color = BiographyStyle.vermilion,
                style = TodayType.serifFixed(12f, true),
            )
        }
    }
}

/** "梦里有的" — 梦中意象，以及五行计数。 */
@Composable
private fun ColumnScope.MotifSheet(vm: DreamJournalViewModel, book: DreamComposeBook) {
    val motifs = book.motifs ?: emptyList()
    DreamCardTitle(vm.t("secMotifs", "梦里有的"), 0) {
        if (motifs.isNotEmpty()) {
            Text(vm.t("motifCulture", "民俗里的说法"), style = TodayType.serifFixed(11f), color = BiographyStyle.ink3, maxLines = 1, softWrap = false)
        }
    }
    if (motifs.isEmpty()) {
        // 意象收拢不出来时——留白空态。
        DreamGentleText(vm.t("motifEmpty", "没认出具体的东西，没关系。能记起一个画面，就比没有强。"), size = 14f, color = BiographyStyle.ink2, lineSpacing = 4f)
        // Returning here also skips the element tally, so the tally never shows without motifs,
        // even if it has non-zero counts.
        return
    }
    Column(Modifier.fillMaxWidth()) {
        motifs.forEachIndexed { i, m ->
            DreamMotifRow(m)
            // Dividers go only between rows, never after the last.
            if (i < motifs.size - 1) DreamRowDivider()
        }
    }
    val tally = book.elements?.tally
    // A tally whose counts are all zero is hidden, the same as a null one.
    if (tally != null && tally.any { it.count > 0 }) ElementTally(tally, book.elements?.dominant)
}

@Composable
private fun DreamRowDivider() =
    Box(Modifier.padding(vertical = 10.dp).fillMaxWidth().height(0.6f.dp).background(BiographyStyle.hair))
