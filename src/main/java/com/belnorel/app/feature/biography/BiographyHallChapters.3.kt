package com.belnorel.app.feature.biography

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.feature.biography.ui.BiographyElementBar
import com.belnorel.app.feature.biography.ui.BiographyLinkRow
import com.belnorel.app.feature.profile.deps.BiographySubhead
import com.belnorel.app.feature.season.support.BiographyChipStyle
import com.belnorel.app.feature.season.support.BiographyJudgeCard

/** Weather chapter: plain-language weather, the beat's lines and claim, the five elements and the today link. */
@Composable
private fun WeatherFirst(draft: BiographyDraft, beat: BiographyBeat?, env: HallChapterEnv) {
    // A null beat gives an empty list, so the hero falls back through orEmpty and no soft lines or
    // claim card are drawn.
    val lines = beat?.lines ?: emptyList()
    // 今日天气 = 白话气象 + 评判
    Hero(lines.firstOrNull().orEmpty(), false)
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        // The plain-language weather sits above the beat's lines and is omitted when the view
        // model has none.
        env.viewModel.plain?.weather?.let { PlainTalk(it) }
        // The first line is already shown as the hero, so only the remaining lines are listed
        // here.
        lines.drop(1).forEach { SoftLine(it) }
    }
    beat?.claim?.let {
        BiographyJudgeCard(it.text, basis = BiographyNarration.cleanAside(it.basis))
    }
    // 命里五种力量 + 用神/喜神
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        BiographySubhead("你命里的五种力量")
        BiographyElementBar(draft.weather.elements)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            draft.weather.basis?.let { basis ->
                basis.primaryYongShen?.let {
                    TermChip("用神 $it", style = BiographyChipStyle.Accent, side = "用神", env = env)
                }
                basis.primaryXiShen?.let {
                    TermChip("喜神 $it", style = BiographyChipStyle.Plain, side = "喜神", env = env)
                }
            } ?: run {
                TermChip(
                    "用神 ${draft.weather.remedyElement}",
                    style = BiographyChipStyle.Accent,
                    side = "用神",
                    env = env,
                )
            }
        }
    }
    // A 0.6dp hairline separates the element section from the closing link.
    Box(Modifier.fillMaxWidth().height(0.6.dp).background(BiographyStyle.hair))
    // 收尾：今日天气入口
    BiographyLinkRow(
        eyebrow = "今天的天气，落到${env.profile.name}身上怎么样",
        title = "同一幅画，盖上今天的天气：一件事、好时辰、接下来七天",
        preview = "sun.haze",
        side = "今日心情",
        onClick = { env.links.onOpenTodayReference(env.profile) },
    )
}
