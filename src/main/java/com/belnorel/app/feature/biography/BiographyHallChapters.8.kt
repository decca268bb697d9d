package com.belnorel.app.feature.biography

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.biography.ui.BiographyBlocks
import com.belnorel.app.feature.biography.ui.BiographyLuckyTiles
import com.belnorel.app.feature.biography.ui.BiographyVaryTag
import com.belnorel.app.feature.profile.deps.BiographySubhead
import com.belnorel.app.feature.season.support.BiographyChip
import com.belnorel.app.feature.season.support.BiographyChipStyle
import com.belnorel.app.feature.season.support.BiographyFlow
import com.belnorel.app.feature.season.support.BiographyInlineLink
import com.belnorel.app.feature.season.support.BiographyWaitingLine

@Composable
private fun FigureSecond(env: HallChapterEnv) {
    // With no book or sheet loaded, nothing is drawn.
    val sheet = env.viewModel.book.value?.sheet ?: return
    Column(verticalArrangement = Arrangement.spacedBy(20.dp)) {
        BiographySubhead("更多性格线索")
        // Each section shows only when its data is non-empty, so no empty headings or placeholders
        // appear.
        if (sheet.tags.isNotEmpty()) BiographyFlow(horizontalSpacing = 8.dp, verticalSpacing = 8.dp) { sheet.tags.forEach { BiographyChip(it, BiographyChipStyle.Accent) } }
        if (sheet.decision.isNotEmpty()) PlainLabeled("做决定时", sheet.decision)
        if (sheet.stress.isNotEmpty()) PlainLabeled("压力大时", sheet.stress)
        if (sheet.recover.isNotEmpty()) PlainLabeled("想缓一缓时", sheet.recover)
        if (sheet.strengths.isNotEmpty()) ChipLabeled("你的长处", sheet.strengths, BiographyChipStyle.Plain)
        if (sheet.cautions.isNotEmpty()) ChipLabeled("容易吃亏的地方", sheet.cautions, BiographyChipStyle.Dim)
        if (sheet.fields.isNotEmpty()) ChipLabeled("适合你发挥的方向", sheet.fields, BiographyChipStyle.Plain)
    }
}

@Composable
private fun LuckyBlock(draft: BiographyDraft, env: HallChapterEnv) {
    val archive = env.viewModel.archive
    val lucky = archive?.energy?.luckyInfo
    if (lucky != null) {
        val direction = BiographyBlocks.clean(lucky.luckyDirection)
        val color = BiographyBlocks.clean(lucky.luckyColor)
        val time = BiographyBlocks.clean(lucky.luckyTimeRange)
        // The multi-number text wins; the single luckyNumber is used only when the cleaned
        // luckyNumbers is null.
        val number = BiographyBlocks.clean(lucky.luckyNumbers) ?: lucky.luckyNumber?.toString()
        // If luckyInfo exists but all four values clean to null, nothing is drawn, not even the
        // subhead.
        if (direction != null || color != null || time != null || number != null) {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                BiographySubhead("对你有利的小提示")
                if (draft.varies("remedy")) BiographyVaryTag()
                BiographyLuckyTiles(direction, color, time, number)
                Text(
                    "穿戴、摆放、安排时间时，往这几样上靠一靠就好，不是必须。",
                    color = BiographyStyle.ink3,
                    maxLines = 1,
                    style = TodayType.serif(11f),
                )
                // The compass link needs a direction to look for, so it is offered only when one
                // is present.
                if (direction != null) {
                    BiographyInlineLink("拿罗盘找找这一边在家里的哪头", {
                        Analytics.click("lucky_block_links_on_open_compass")
                        env.links.onOpenCompass(env.profile)
                    })
                }
            }
        }
    } else if (env.viewModel.isArchiveLoading) {
        BiographyWaitingLine("元气在取对你有利的方位颜色")
    }
}

/**
 * The click is logged and haptics fire on every toggle, whether it expands or collapses.
 */
private fun toggleChapterMoreExpanded(
    haptic: HapticFeedback,
    setExpanded: (Boolean) -> Unit,
    expanded: Boolean,
) {
    Analytics.click("chapter_more_expanded_remove")
    haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
    setExpanded(!expanded)
}
