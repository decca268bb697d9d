package com.belnorel.app.feature.biography

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.biography.ui.BiographySceneDeck
import com.belnorel.app.feature.season.support.BiographyJudgeCard
import com.belnorel.app.feature.season.support.BiographyWaitingLine

@Composable
private fun FigureFirst(
    draft: BiographyDraft,
    beat: BiographyBeat?,
    env: HallChapterEnv,
) {
    // With no beat, lines is empty and Hero gets an empty string.
    val lines = beat?.lines.orEmpty()
    Hero(lines.firstOrNull().orEmpty(), true)
    val figure = env.viewModel.plain?.figure
    Column(
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        if (figure != null) PlainTalk(figure)
        // The first line already went to Hero, so it is dropped here to avoid showing it twice.
        lines.drop(1).forEach { SoftLine(it) }
    }
    beat?.claim?.let {
        BiographyJudgeCard(
            text = it.text,
            basis = BiographyNarration.cleanAside(it.basis),
        )
    }
    WaysBlock(env = env)
}

@Composable
private fun WaysBlock(env: HallChapterEnv) {
    when (val r = env.viewModel.reading) {
        is BiographyLoadState.Loaded -> {
            val ways = r.data.claims
            // An empty claims list shows nothing rather than a deck with no cards.
            if (ways.isNotEmpty()) {
                BiographySceneDeck(title = "遇到事，你多半会这样", cards = ways.map { it.text })
            }
        }
        is BiographyLoadState.Loading,
        is BiographyLoadState.Idle,
        -> BiographyWaitingLine(text = "元气在回想你遇到事时的样子")
        is BiographyLoadState.Failed ->
            RetryLine(text = r.message, id = "ways_block_retry_book", env = env)
    }
}

@Composable
private fun RetryLine(text: String, id: String, env: HallChapterEnv) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A weight with fill = false lets a long message shrink to the space left instead of
        // pushing the retry label out of the row.
        Text(text = text, modifier = Modifier.weight(1f, fill = false), color = BiographyStyle.ink2, style = TodayType.serif(14f))
        val src = remember { MutableInteractionSource() }
        // Keyed on id and env so the click handler is rebuilt when either changes. The click is
        // logged before the retry starts.
        val action = remember(id, env) { { Analytics.click(id); env.retryBook() } }
        // The 44dp minimum height keeps the tap target usable, and there is no ripple because
        // indication is null.
        Text(
            text = "再试一次",
            modifier =
                Modifier
                    .heightIn(min = 44.dp)
                    .clickable(interactionSource = src, indication = null, onClick = action)
                    .padding(vertical = 12.dp),
            color = BiographyStyle.vermilion,
            style = TodayType.serif(13f, bold = true),
        )
    }
}
