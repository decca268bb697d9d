package com.belnorel.app.feature.tools.poetry

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.season.support.ShrinkText

// Heading section: label with the stepper, then the headline, its explanation, copy actions and the editorial note.
@Composable
private fun Heading(entry: PoetryEntry, headlineSize: Dp, ctx: PaperContext, modifier: Modifier = Modifier) {
    val line = entry.primaryLine
    Column(modifier = modifier) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // The weighted box gives the label only the width the stepper leaves, so the stepper
            // is never squeezed; the label shrinks to at most 80% scale to fit.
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
            // An empty explanation is skipped entirely, so the spacedBy gap does not leave an
            // empty 8dp band.
            if (line.explanation.isNotEmpty()) {
                Text(
                    text = line.explanation,
                    color = BiographyStyle.ink,
                    style = TodayType.serif(15f).withLineSpacing(5f)
                )
            }
            CopyActions(entry, line, true, ctx)
            // Same rule for the note: no text, no trailing gap.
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
    Row(
        modifier = Modifier.alpha(if (ctx.library.isLoading) 0.6f else 1.0f),
        horizontalArrangement = Arrangement.spacedBy(2.dp)
    ) {
        StepButton("上一首", true, !ctx.library.isLoading, { ctx.onStep(-1) })
        StepButton("下一首", false, !ctx.library.isLoading, { ctx.onStep(1) })
    }
}
