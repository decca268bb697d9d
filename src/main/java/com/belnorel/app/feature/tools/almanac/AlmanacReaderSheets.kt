package com.belnorel.app.feature.tools.almanac

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.biography.ui.BiographyGloss
import com.belnorel.app.feature.season.SeasonHuangliDayRecord
import com.belnorel.app.feature.season.almanac.AlmanacDayDigest
import com.belnorel.app.feature.season.almanac.AlmanacLexicon
import com.belnorel.app.feature.season.support.BiographyJudgeCard
import com.belnorel.app.feature.season.support.ShrinkText

@Composable
fun AlmanacDoSheet(
    record: SeasonHuangliDayRecord,
    onShow: (BiographyGloss) -> Unit,
    modifier: Modifier = Modifier,
) {
    val yi = record.yiItems
    val ji = record.jiItems
    val yiGroups = AlmanacLexicon.grouped(yi)
    val jiGroups = AlmanacLexicon.grouped(ji)
    val verdict = AlmanacDayDigest.verdict(yi, ji)

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        AlmanacKicker("今天合适做什么", 0)
        // 先出判断卡，再列宜忌
        if (verdict != null) {
            BiographyJudgeCard(
                headline = verdict.headline,
                basis = verdict.basis(),
            )
        }
        if (yiGroups.isNotEmpty()) AlmanacYiBlock(yiGroups, onShow)
        // The divider appears only when both a do block and an avoid block are shown.
        if (yiGroups.isNotEmpty() && jiGroups.isNotEmpty()) AlmanacFadeRule()
        if (jiGroups.isNotEmpty()) {
            // Avoid items are flattened across all scenes into one line, so they show no scene
            // labels, unlike the do block.
            val items = jiGroups.flatMap { it.second }
            AlmanacJiLine(items, onShow)
        }
        // The fallback text shows only when nothing but the kicker would otherwise appear.
        if (yiGroups.isEmpty() && jiGroups.isEmpty() && verdict == null) {
            AlmanacProse("今天没有特别点出来的事。", fontSize = 13f, color = BiographyStyle.ink3)
        }
    }
}

/**
 * Label column width is the longest scene title's length times 10.5, plus 2. A 4-character title
 * gives 4 × 10.5 + 2 = 44 dp. An empty list falls back to 3, giving 33.5 dp. The 10.5 per
 * character matches the 10.5 label font size.
 */
@Composable
private fun AlmanacYiBlock(groups: List<Pair<AlmanacLexicon.Scene, List<String>>>, onShow: (BiographyGloss) -> Unit) {
    // 场景名列统一宽度（取最长者）
    val labelWidth = (groups.maxOfOrNull { it.first.title.length } ?: 3) * 10.5f + 2f
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        groups.forEach { (scene, items) ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                ShrinkText(
                    scene.title,
                    TodayType.serifFixed(10.5f).copy(letterSpacing = 0.6f.sp),
                    BiographyStyle.ink3,
                    Modifier.width(labelWidth.dp).padding(top = 6.dp),
                    0.8f,
                )
                AlmanacDoItemsRow(items, onShow, Modifier.weight(1f))
            }
        }
    }
}

// 按空格、顿号、逗号切分词条，去掉首尾空白与空项
fun splitTerms(text: String): List<String> = text
    .split(' ', '、', '，', ',')
    .map { it.trim() }
    .filter { it.isNotEmpty() }

/**
 * The twelve branches are in cycle order, so an index gives the branch's position, starting from 子
 * at 0.
 */
val AlmanacBranches = listOf("子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥")
