package com.belnorel.app.feature.biography

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.easeInOut
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.feature.biography.ui.BiographyChartTable
import com.belnorel.app.feature.biography.ui.BiographyHourNote
import com.belnorel.app.feature.season.support.BiographyKicker
import com.belnorel.app.feature.today.BiographyChapter

/**
 * This when has no else branch, so adding a chapter forces a mapping here. Stage is deliberately
 * keyed to the journey beat kind.
 */
fun hallBeatKind(c: BiographyChapter): BiographyBeat.Kind? = when (c) {
    BiographyChapter.day -> BiographyBeat.Kind.day
    BiographyChapter.figure -> BiographyBeat.Kind.figure
    BiographyChapter.weather -> BiographyBeat.Kind.weather
    BiographyChapter.lamps -> BiographyBeat.Kind.lamps
    BiographyChapter.stage -> BiographyBeat.Kind.journey
    BiographyChapter.people -> null // 人物没有单卡 beat，自管首层
}

// 一个章节的纸面：迷你号码条 + 首层 + 末尾 … 更多。
@Composable
fun HallChapterSheet(c: BiographyChapter, draft: BiographyDraft, beats: List<BiographyBeat>,
                     env: HallChapterEnv, expanded: Boolean, onToggleExpanded: (Boolean) -> Unit, modifier: Modifier = Modifier) {
    // hallBeatKind runs once per beat. Only the first beat of the chapter's kind is used, and any
    // later beats of that kind are ignored. For people the key is null.
    val beat = beats.firstOrNull { it.kind == hallBeatKind(c) }
    val shape: Shape = ContinuousRoundedRectShape(BiographyStyle.pageRadius)
    Column(
        verticalArrangement = Arrangement.spacedBy(20.dp), horizontalAlignment = Alignment.Start,
        modifier = modifier.fillMaxWidth()
            .iosShadow(color = hex("2B2A52", 0.07f), radius = 14.dp, y = 6.dp, shape = shape)
            .background(BiographyStyle.paper, shape)
            .border(0.8.dp, Color.White.copy(alpha = 0.7f), shape)
            .animateContentSize(tween(320, easing = easeInOut))
            // top/右/左 18；底部留 6。
            .padding(start = 18.dp, top = 18.dp, end = 18.dp, bottom = 6.dp),
    ) {
        // The total comes from the enum size, so the counter follows any added or removed chapter.
        BiographyKicker(index = c.ordinal, total = BiographyChapter.entries.size, title = c.title, false)
        HallFirstLayer(c, draft, beat, env)
        HallChapterMore(c, draft, env, expanded, onToggleExpanded)
    }
}

// 章内首层（不含「… 更多」）。
@Composable
private fun HallFirstLayer(chapter: BiographyChapter, draft: BiographyDraft, beat: BiographyBeat?, env: HallChapterEnv) {
    // Stage and people are drawn without a beat, so they are unaffected by the lookup above.
    when (chapter) {
        BiographyChapter.day -> DayFirst(draft, beat, env)
        BiographyChapter.figure -> FigureFirst(draft, beat, env)
        BiographyChapter.weather -> WeatherFirst(draft, beat, env)
        BiographyChapter.lamps -> LampsFirst(draft, beat, env)
        BiographyChapter.stage -> StageFirst(draft, env)
        BiographyChapter.people -> PeopleFirst(draft, env)
    }
}

@Composable private fun DayFirst(draft: BiographyDraft, beat: BiographyBeat?, env: HallChapterEnv) {
    val lead = beat?.lines?.firstOrNull().orEmpty()
    // An absent beat gives an empty lead, and splitting it still yields one empty element, so
    // first() below never throws.
    val leadLines = lead.split("\n")
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(leadLines.first(), style = TodayType.serif(30f, bold = true), color = BiographyStyle.ink)
        // All lines after the first are merged into one subtitle: "A\nB\nC" shows "A" as the title
        // and "B C" beneath it.
        if (leadLines.size > 1) Text(leadLines.drop(1).joinToString(" "), style = TodayType.serif(17f), color = BiographyStyle.ink2)
    }
    // 首条旁白若为节气行，去掉前缀后作为印记文字
    val seasonAside = beat?.let {
        // Only the first aside line is checked. With no beat there is no stamp text, and "节气 X"
        // becomes "X".
        BiographyNarration.asideLines(it, draft, env.profile, env.viewModel.archive, null, null)
            .firstOrNull()?.takeIf { s -> s.startsWith("节气") }?.replace("节气 ", "")
    }
    BiographyChartTable(pillars = draft.birth.pillars, archive = env.viewModel.archive, 99,
        stampText = seasonAside, showStamps = true, pendingMinutes = draft.isHourPending(), showStems = true)
    if (draft.isHourPending()) BiographyHourNote(draft)
}
