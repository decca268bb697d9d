package com.belnorel.app.feature.biography

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.profile.deps.BiographySealButton
import com.belnorel.app.feature.season.support.BiographyWaitingLine
import kotlin.collections.take

/**
 * 旅程一拍：已加载时显示当前所处的一段与正文行，加载中显示等待行，失败时可重试。
 */
@Composable
private fun JourneyContent(ctx: BeatCtx, beatIndex: Int) {
    when (val journey = ctx.viewModel.journey) {
        is BiographyLoadState.Loaded -> {
            val journeyData = journey.data
            // Only the first segment marked current is used; if none is marked, the whole header
            // block is left out while the body and evidence still show.
            val current = journeyData.timeline.firstOrNull { it.isCurrent }
            // 站位（标题或干支 + 年龄区间）
            if (current != null) {
                Column(
                    modifier = Modifier.fillMaxWidth().biographyRise(shown = ctx.stage >= 2),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = "你现在站在",
                        style = TodayType.serif(13f),
                        color = BiographyStyle.ink3,
                    )
                    Row(
                        verticalAlignment = Alignment.Bottom,
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        // Falls back to ganZhi when the segment has no title.
                        Text(
                            text = current.title ?: current.ganZhi,
                            style = TodayType.serif(38f, solemn = true),
                            color = BiographyStyle.vermilion,
                        )
                        // The age label is dropped entirely when ageRange is null, rather than
                        // showing an empty " 岁".
                        if (journeyData.ageRange != null) {
                            Text(
                                text = "${journeyData.ageRange} 岁",
                                style = TodayType.serif(14f),
                                color = BiographyStyle.ink3,
                            )
                        }
                    }
                }
            }
            // 第 0 拍取 3 行，第 1 拍取 2 行，其余取 1 行
            val bodyLines = ctx.beat.lines.take(
                when (beatIndex) {
                    // take() caps the count and returns fewer lines if the beat has fewer, e.g. 2
                    // lines at beat 0 shows both.
                    0 -> 3
                    1 -> 2
                    else -> 1
                }
            )
            val plainIntro = ctx.viewModel.plain?.journeyIntro
            // The column is skipped when there is no intro and no body line, so an empty block
            // never takes up spacing or animates in.
            if (plainIntro != null || bodyLines.isNotEmpty()) {
                Column(
                    modifier = Modifier.fillMaxWidth().biographyRise(shown = ctx.stage >= 3),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    plainIntro?.let { PlainTalk(it) }
                    bodyLines.forEach { SoftLine(text = it) }
                }
            }
            // The evidence shows only from stage 5 on, after the header (stage 2) and body (stage
            // 3), so the reveal runs in that order.
            EvidenceOrPointer(ctx, beatIndex, Modifier.biographyRise(ctx.stage >= 5))
        }
        is BiographyLoadState.Loading, is BiographyLoadState.Idle -> {
            // Idle shares the waiting view with Loading, so nothing distinguishes a request not
            // yet started.
            BiographyWaitingLine(
                text = "元气在看你走到了哪一段",
                modifier = Modifier.biographyRise(shown = ctx.stage >= 2),
            )
            Text(
                text = "路已经铺好了；里程石上的字，元气正在刻。",
                style = TodayType.serif(15f),
                color = BiographyStyle.ink3,
                modifier = Modifier.biographyRise(shown = ctx.stage >= 3),
            )
        }
        is BiographyLoadState.Failed -> {
            Column(
                modifier = Modifier.fillMaxWidth().biographyRise(shown = ctx.stage >= 2),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(journey.message, style = TodayType.serif(16f), color = BiographyStyle.ink2)
                Box(modifier = Modifier.width(140.dp), contentAlignment = Alignment.TopStart) {
                    // The button never shows a spinner; each tap logs the click and then calls
                    // retryBook.
                    BiographySealButton(
                        text = "再催一下",
                        loading = false,
                        onClick = {
                            Analytics.click("journey_content_retry_book")
                            ctx.retryBook()
                        },
                    )
                }
            }
        }
    }
}
