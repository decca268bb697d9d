package com.belnorel.app.feature.biography

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.LocalAppSession
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.feature.season.support.BiographyKicker
import com.belnorel.app.shared.rememberReduceMotion
import kotlinx.coroutines.delay

// ── One beat ────────────────────────────────────────────────────────────────────

@Composable
fun BiographyBeatPage(
    index: Int,
    total: Int,
    beat: BiographyBeat,
    draft: BiographyDraft,
    profile: HomeProfile,
    viewModel: BiographyViewModel,
    revision: Int,
    modifier: Modifier = Modifier,
) {
    val userSession by LocalAppSession.current.userSession.collectAsState()
    val reduceMotion = rememberReduceMotion()
    // Staged entrance: stages 1..5 rise in turn once; reduced motion shows everything at once.
    var stage by remember { mutableIntStateOf(0) }
    // Keyed on Unit, so reduceMotion is read once at start; toggling it later does not restart the
    // entrance.
    LaunchedEffect(Unit) {
        if (stage != 0) return@LaunchedEffect
        if (reduceMotion) {
            // 9 sits above every stage, so all stages count as shown at once.
            stage = 9
            return@LaunchedEffect
        }
        // First stage lands at 260 ms, then 470, 770, 980 and 1190 ms; the 300 ms pause follows
        // stage 2, and the last 210 ms wait changes nothing.
        delay(260)
        for (next in 1..5) {
            stage = next
            delay(if (next == 2) 300 else 210)
        }
    }
    // Rebuilt on each recomposition so every tier sees the current stage and the latest
    // userSession in retryBook.
    val ctx = BeatCtx(
        index = index,
        total = total,
        beat = beat,
        draft = draft,
        profile = profile,
        model = viewModel,
        revision = revision,
        stage = stage,
        retryBook = { viewModel.retryBook(profile, userSession) },
    )
    ViewThatFitsVertical(
        modifier.fillMaxWidth(),
        listOf<@Composable () -> Unit>(
            { BeatContent(ctx, 0) },
            { BeatContent(ctx, 1) },
            { BeatContent(ctx, 2) },
        ),
    )
}

// One beat's column, laid out for the tier `slot` picked by ViewThatFitsVertical.
@Composable
private fun BeatContent(ctx: BeatCtx, slot: Int) {
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(20.dp)) {
        BiographyKicker(
            ctx.index, ctx.total, ctx.beat.title,
            modifier = Modifier.biographyRise(shown = ctx.stage >= 1),
        )
        // Kinds not listed here fall back to ProseContent.
        when (ctx.beat.kind) {
            BiographyBeat.Kind.day -> DayContent(ctx, slot)
            BiographyBeat.Kind.thesis -> ThesisContent(ctx, slot)
            BiographyBeat.Kind.journey -> JourneyContent(ctx, slot)
            BiographyBeat.Kind.rest -> RestContent(ctx, slot)
            else -> ProseContent(ctx, slot)
        }
    }
}
