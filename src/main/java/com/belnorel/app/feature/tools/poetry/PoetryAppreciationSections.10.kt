package com.belnorel.app.feature.tools.poetry

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.withLineSpacing

// Appreciation of a poem entry: its reading paragraphs, then the famous lines other than the primary one.
@Composable
private fun AppreciationContent(entry: PoetryEntry, ctx: PaperContext) {
    val primary = entry.primaryLine
    // Lines are matched to the primary by order, not by identity, so any line sharing the
    // primary's order is dropped too.
    val others = entry.famousLines.filter { it.order != primary.order }
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            PoetryEntry.readingParagraphs(entry.appreciation).forEach { paragraph ->
                Prose(paragraph)
            }
        }
        // With no other lines, the label is left out as well, so no empty heading appears.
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
                        // Empty explanations are skipped so no blank row adds spacing.
                        if (line.explanation.isNotEmpty()) {
                            Text(
                                line.explanation,
                                style = TodayType.serif(13f).withLineSpacing(3f),
                                color = BiographyStyle.ink2
                            )
                        }
                        CopyActions(entry, line, false, ctx)
                    }
                    // The hairline goes only between lines, never after the last, so one extra
                    // line shows no divider.
                    if (i < others.size - 1) Hairline(Modifier.padding(vertical = 4.dp))
                }
            }
        }
    }
}
