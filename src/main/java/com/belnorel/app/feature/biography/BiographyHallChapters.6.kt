package com.belnorel.app.feature.biography

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.biography.ui.BiographyDaYunCell
import com.belnorel.app.feature.biography.ui.BiographyDaYunStrip
import com.belnorel.app.feature.profile.deps.BiographySubhead
import com.belnorel.app.feature.season.support.BiographyWaitingLine
import com.belnorel.app.feature.today.BiographyChapter

@Composable
private fun StageFirst(draft: BiographyDraft, env: HallChapterEnv) {
    when (val journey = env.viewModel.journey) {
        is BiographyLoadState.Loaded -> {
            val data = journey.data
            // If no entry is marked current, the whole "you are standing at" heading is skipped.
            // If several are marked, the first one wins.
            val current = data.timeline.firstOrNull { it.isCurrent }
            if (current != null) {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        "你现在站在",
                        color = BiographyStyle.ink3,
                        style = TodayType.serif(size = 13f),
                    )
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Bottom,
                    ) {
                        // A null title falls back to the ganZhi, so the heading is never blank.
                        Text(current.title ?: current.ganZhi, color = BiographyStyle.vermilion, style = TodayType.serif(size = 38f, bold = true))
                        data.ageRange?.let {
                            Text("$it 岁", color = BiographyStyle.ink3, style = TodayType.serif(size = 14f))
                        }
                    }
                }
            }
            Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
                env.viewModel.plain?.journeyIntro?.let { PlainTalk(it) }
                // Empty theme or tension strings are dropped so no blank SoftLine is drawn.
                listOf(data.theme, data.tension).filter { it.isNotEmpty() }.forEach { line ->
                    SoftLine(line)
                }
            }

            // The strip and its legend appear only when there is at least one stage.
            if (data.timeline.isNotEmpty()) {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    BiographySubhead("人生的几个阶段")
                    BiographyDaYunStrip(data.timeline.map {
                        // Cells keep timeline order. isCurrent drives the red cell the legend
                        // describes.
                        BiographyDaYunCell(it.ganZhi, it.startAge, it.isCurrent, it.title)
                    })
                    Text(
                        "每格大约十年，红色是你现在走到的这一格；格上的字是这十年的主题。",
                        color = BiographyStyle.ink3,
                        style = TodayType.serif(size = 11f),
                    )
                }
            }
        }
        is BiographyLoadState.Loading, is BiographyLoadState.Idle -> {
            BiographyWaitingLine("元气在看你走到了哪一段")
        }
        is BiographyLoadState.Failed -> {
            RetryLine(journey.message, "stage_first_retry_book", env)
        }
    }
}

// ── chapter metadata ─────────────────────────────────────────────────────────

private fun BiographyChapter.moreSubtitle(): String? = when (this) {
    BiographyChapter.day, BiographyChapter.lamps -> null
    BiographyChapter.figure -> "做决定、压力下、长处与适合的方向"
    BiographyChapter.weather -> "对你有利的方位、颜色、时段、数字"
    BiographyChapter.stage -> "最近三年，每年可以怎么做"
    BiographyChapter.people -> "父母、伴侣、子女，接下来几年"
}
