/*
 * Renders the closing card of the mood journal as a paper-tinted panel holding a seal, a centered
 * serif note and an optional write button. ClosingCard composes MemoirSeal as its first child.
 * Neither function keeps state, so what is shown depends only on the parameters.
 */
package com.belnorel.app.feature.tools.moodjournal

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.feature.mindtrace.MindTraceAnalytics
import com.belnorel.app.feature.mindtrace.ui.BiographySealButton
import com.belnorel.app.feature.mindtrace.ui.MindTraceSfSymbol
import com.belnorel.app.feature.mindtrace.ui.MtText

@Composable
internal fun ClosingCard(bottomPad: Dp, onStartFirst: Boolean, onWrite: () -> Unit, modifier: Modifier) {
    // Only the outer box adds the 10dp vertical gap, so neighbouring cards stay apart while the
    // paper surface keeps the full width.
    Box(modifier.padding(horizontal = 0.dp, vertical = 10.dp), contentAlignment = Alignment.TopStart) {
        // The height is fixed to bottomPad, and CenterVertically centres the 18dp-spaced children
        // inside it. If bottomPad is smaller than the content plus 60dp of padding, the content
        // will not fit.
        Column(
            modifier = Modifier.fillMaxWidth().height(bottomPad)
                .paperSurface(MoodMemoirLogic.tint(3))
                .padding(horizontal = 0.dp, vertical = 30.dp),
            verticalArrangement = Arrangement.spacedBy(18.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // 结尾：翻到最早一页。
            MemoirSeal()
            MtText(
                "翻到这里，就是最早的一张了。\n再往前，是还没来得及记的日子，\n不补，也不要紧。",
                style = TodayType.serif(15f),
                color = BiographyStyle.ink2,
                textAlign = TextAlign.Center,
                lineSpacing = 8f,
            )
            // When onStartFirst is true, only the seal and the note are shown and onWrite can
            // never be called.
            if (!onStartFirst) {
                BiographySealButton(
                    title = "记今天这一笔",
                    icon = MindTraceSfSymbol.pencilLine,
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 26.dp),
                ) { MindTraceAnalytics.click("closing_card_write"); onWrite() }
            }
        }
    }
}

/** 一方朱红印章，印着“忆”。 */
@Composable
internal fun MemoirSeal() {
    // The -3 degree rotate only affects drawing, so the seal still takes a 40dp square in the
    // column layout.
    Box(
        modifier = Modifier.rotate(-3f).size(40.dp)
            .background(BiographyStyle.vermilion.copy(alpha = 0.92f), ContinuousRoundedRectShape(7.dp)),
        contentAlignment = Alignment.Center,
    ) {
        MtText("忆", style = TodayType.serifFixed(18f, bold = true), color = hex("FFF3E6"))
    }
}
