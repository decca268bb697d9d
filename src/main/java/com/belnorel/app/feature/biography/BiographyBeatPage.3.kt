package com.belnorel.app.feature.biography

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.biography.ui.BiographyChartTable
import com.belnorel.app.feature.biography.ui.BiographyHourNote
import com.belnorel.app.feature.season.support.BiographyBalanced

@Composable
private fun DayContent(ctx: BeatCtx, i: Int) {
    // Only the first beat line is used. Its first newline-separated part is the title and the rest
    // are joined with spaces into one subtitle, so "A\nB\nC" shows "A" over "B C".
    val header = ctx.beat.lines.firstOrNull().orEmpty().split("\n")
    Column(
        modifier = biographyRise(Modifier.fillMaxWidth(), ctx.stage >= 2),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            header.firstOrNull().orEmpty(),
            style = TodayType.serif(30f, true),
            color = BiographyStyle.ink,
        )
        if (header.size > 1) {
            Text(
                header.drop(1).joinToString(" "),
                style = TodayType.serif(17f),
                color = BiographyStyle.ink2,
            )
        }
    }

    // Solar-term aside, used as the table caption on the first beat only.
    val solar = BiographyNarration.asideLines(ctx.beat, ctx.draft, ctx.profile, ctx.viewModel.archive, null, null)
        .firstOrNull()
        ?.takeIf { it.startsWith("节气") }
        ?.replace("节气 ", "")

    BiographyChartTable(
        ctx.draft.birth.pillars,
        ctx.viewModel.archive,
        ctx.sealsDropped,
        biographyRise(Modifier, ctx.stage >= 3),
        if (i == 0) solar else null,
        i < 2,
        ctx.draft.isHourPending,
    )

    // Reveals with the table at stage 3.
    if (ctx.draft.isHourPending) {
        BiographyHourNote(ctx.draft, biographyRise(Modifier, ctx.stage >= 3))
    }
}

@Composable
private fun ProseContent(ctx: BeatCtx, i: Int) {
    val lines = ctx.beat.lines
    val plain = plainText(ctx)
    // Tail lines after the hero line are capped by position: beat 0 keeps up to 3, beat 1 up to 2,
    // later beats keep 1, or none when plain text exists. A later beat with four lines and plain
    // text shows only hero and plain text.
    val keep = when (i) { 0 -> 3; 1 -> 2; else -> if (plain != null) 0 else 1 }
    val tail = lines.drop(1).take(keep)

    HeroView(ctx, lines.firstOrNull().orEmpty(), biographyRise(Modifier, ctx.stage >= 2))

    // Skips the empty column so it adds no 14dp gaps.
    if (plain != null || tail.isNotEmpty()) {
        Column(
            modifier = biographyRise(Modifier.fillMaxWidth(), ctx.stage >= 3),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            plain?.let { PlainTalk(it) }
            tail.forEach { line -> SoftLine(line) }
        }
    }

    ctx.beat.claim?.let { claim ->
        ClaimCard(claim, i, biographyRise(Modifier, ctx.stage >= 4))
    }

    EvidenceOrPointer(ctx, i, biographyRise(Modifier, ctx.stage >= 5))
}

/**
 * Only these four kinds carry plain text. Every other kind, or a missing plain set, yields null.
 */
private fun plainText(ctx: BeatCtx): String? = when (ctx.beat.kind) {
    BiographyBeat.Kind.thesis -> ctx.viewModel.plain?.thesis
    BiographyBeat.Kind.figure -> ctx.viewModel.plain?.figure
    BiographyBeat.Kind.weather -> ctx.viewModel.plain?.weather
    BiographyBeat.Kind.lamps -> ctx.viewModel.plain?.lamps
    else -> null
}

@Composable
private fun PlainTalk(text: String) {
    BiographyBalanced {
        Text(
            text,
            style = TodayType.serif(17f).withLineSpacing(8f),
            color = BiographyStyle.ink,
        )
    }
}
