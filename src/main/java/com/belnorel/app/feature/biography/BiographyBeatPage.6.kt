package com.belnorel.app.feature.biography

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.season.support.BiographyBalanced

// Thesis block: the intro line, the thesis headline with its lesson, the plain-text talk, then the evidence.
@Composable
private fun ThesisContent(ctx: BeatCtx, idx: Int) {
    // Splits the headline around the lesson so the lesson can be styled on its own.
    val p = BiographyNarration.splitThesis(ctx.draft.thesis.headline, ctx.draft.thesis.lesson)
    Text(
        "元气替你把这一切合成一句——",
        Modifier.biographyRise(ctx.stage >= 2),
        style = TodayType.serif(14f),
        color = BiographyStyle.ink3,
    )
    // 论点：朱色重点夹在 serif-28 里
    BiographyBalanced(Modifier.biographyRise(ctx.stage >= 2)) {
        Text(
            buildAnnotatedString {
                withStyle(SpanStyle(color = BiographyStyle.ink)) { append(p.head) }
                // Head, lesson and tail are appended in this order so they read as one sentence;
                // only the lesson is vermilion.
                withStyle(SpanStyle(color = BiographyStyle.vermilion)) { append(p.lesson) }
                withStyle(SpanStyle(color = BiographyStyle.ink)) { append(p.tail) }
            },
            style = TodayType.serif(28f, true).withLineSpacing(13f),
        )
    }
    // 有口语收尾时才显示
    plainText(ctx)?.let {
        // The Box carries the stage-3 rise because PlainTalk is given no modifier.
        Box(Modifier.biographyRise(ctx.stage >= 3)) {
            PlainTalk(it)
        }
    }
    // Evidence rises last, at stage 4, after the intro and headline (stage 2) and the plain talk
    // (stage 3).
    EvidenceOrPointer(ctx, idx, Modifier.biographyRise(ctx.stage >= 4))
}
