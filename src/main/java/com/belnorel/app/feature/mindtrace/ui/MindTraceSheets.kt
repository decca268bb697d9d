/*
 * Composable building blocks for the mind-trace page: a paper-styled sheet container, a text
 * button, an icon label, and the sheet for today. TodaySheet places its content inside Sheet. It
 * shows either the quick composer or the mood content, depending on m.isComposing, and then a
 * hairline rule and today's traces.
 */
package com.belnorel.app.feature.mindtrace.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.pressable
import com.belnorel.app.feature.mindtrace.data.MindTraceReader
import com.belnorel.app.feature.mindtrace.data.MoodJournalInsight

/**
 * Delegates to MoodJournalInsight.cn and adds no logic of its own.
 */
internal fun chineseCount(n: Int): String = MoodJournalInsight.cn(n)

private val CardShape = ContinuousRoundedRectShape(12.dp)

private val LabelW = 46.dp

@Composable
internal fun Sheet(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    // One shape instance is shared by the shadow, background and border so their outlines match.
    val shape = ContinuousRoundedRectShape(BiographyStyle.pageRadius)
    // Compose applies modifiers in order. The shadow comes before the background, so it is drawn
    // behind the paper. Padding comes last, so the background and border cover the full width and
    // only the content is inset by 18dp.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .iosShadow(hex("2B2A52").copy(alpha = 0.07f), 14.dp, y = 6.dp, shape = shape)
            .background(BiographyStyle.paper, shape)
            .border(0.8.dp, Color.White.copy(alpha = 0.7f), shape)
            .padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        content()
    }
}

@Composable
internal fun InkButton(title: String, action: () -> Unit) {
    Box(
        modifier = Modifier.height(44.dp).pressable(onClick = action).padding(horizontal = 6.dp),
        contentAlignment = Alignment.Center,
    ) {
        // With maxLines = 1 and softWrap = false, the title stays on a single line inside the
        // fixed 44dp height.
        MtText(title, TodayType.serif(15f, true), BiographyStyle.ink2, maxLines = 1, softWrap = false)
    }
}

@Composable
internal fun Label(text: String, symbol: MindTraceSfSymbol, modifier: Modifier = Modifier) {
    Row(
        modifier,
        horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is 13.5dp, matching the 13.5f text size, so the symbol and text line up at the
        // same scale.
        MindTraceSfSymbolIcon(symbol, 13.5.dp, BiographyStyle.vermilion, 2f)
        MtText(text, TodayType.serif(13.5f, true), BiographyStyle.vermilion, maxLines = 1, softWrap = false)
    }
}

@Composable
internal fun TodaySheet(m: MindTracePageModel, r: MindTraceReader, width: Dp) {
    Sheet(Modifier.animateFold()) {
        BiographyKicker(0, "今天这一页")
        // Only one branch is shown at a time. Each branch is wrapped in its own FoldReveal.
        if (m.isComposing) {
            FoldReveal {
                QuickComposer(m, r, width)
            }
        } else {
            FoldReveal {
                // TodaySheetMoodContent(m, r) returns a composable lambda, and the trailing ()
                // invokes it here.
                TodaySheetMoodContent(m, r)()
            }
        }
        // The rule separates the composer or mood block from the traces list.
        HairRule(Modifier.padding(vertical = 2.dp))
        TodayTraces(m, r)
    }
}
