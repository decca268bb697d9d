package com.belnorel.app.feature.biography.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.hex
import com.belnorel.app.design.appScreenHeightDp
import com.belnorel.app.feature.biography.BiographyDraft
import com.belnorel.app.feature.biography.archive.ProfileArchiveAnalysis

private val cream = hex("FFF3E6")

// 十神的白话释义
private val shenPhrase = mapOf(
    "比肩" to "同辈伙伴的力量",
    "劫财" to "竞争与分享的劲",
    "食神" to "才艺，会享受",
    "伤官" to "爱表达，不爱受管",
    "偏财" to "外来的机会与人缘",
    "正财" to "稳当的收入",
    "七杀" to "压力与挑战",
    "正官" to "规矩与责任",
    "偏印" to "偏门的想法与学问",
    "正印" to "庇护与学习",
)

// 十二长生的白话释义
private val shiPhrase = mapOf(
    "长生" to "刚起步，有生机",
    "沐浴" to "不太稳，爱折腾",
    "冠带" to "渐渐成型",
    "临官" to "正当年，有力气",
    "帝旺" to "最旺，劲头足",
    "衰" to "开始放缓",
    "病" to "偏弱，要多顾着",
    "死" to "收着劲，不出头",
    "墓" to "收藏着，蓄而不发",
    "绝" to "底子薄，要靠外力",
    "胎" to "刚有苗头",
    "养" to "在蓄养，慢慢长",
)

// 十神的关键词
private val shenKey = mapOf(
    "比肩" to "伙伴",
    "劫财" to "竞争",
    "食神" to "才艺",
    "伤官" to "表达",
    "偏财" to "机会",
    "正财" to "收入",
    "七杀" to "压力",
    "正官" to "规矩",
    "偏印" to "偏门",
    "正印" to "庇护",
)

// 柱位对应的人生阶段
private fun zone(pos: String): String = when (pos) {
    "年" -> "早年"
    "月" -> "青中年"
    "日" -> "自己"
    else -> "晚年"
}

@Composable
fun BiographyChartTable(
    pillars: List<BiographyDraft.Pillar>,
    analysis: ProfileArchiveAnalysis?,
    focusIndex: Int,
    modifier: Modifier = Modifier,
    note: String? = null,
    showVoid: Boolean = true,
    dense: Boolean = false,
    compact: Boolean = false,
) {
    // Null means no column is selected.
    var selected by remember { mutableStateOf<Int?>(null) }
    // Converted to pixels because boundsInWindow reports pixels and the guard compares against it.
    val screenHeight = with(LocalDensity.current) { appScreenHeightDp().dp.toPx() }
    // 详表行高：普通 26、紧凑 36
    val rowHeight = if (compact) 36.dp else 26.dp
    // showVoid decides whether the 空亡 label is passed on with the rest.
    val labels = if (showVoid) {
        listOf("十神", "藏干", "纳音", "地势", "空亡")
    } else {
        listOf("十神", "藏干", "纳音", "地势")
    }
    // The guard is attached only in compact mode, so elsewhere a selection stays set while
    // scrolled away.
    val scrollGuard = if (compact) Modifier.onGloballyPositioned { coordinates ->
        // 柱被滑出去时收起详。
        val bounds = coordinates.boundsInWindow()
        // Bounds are in window pixels, so the column counts as off screen only once it lies wholly
        // above the top edge or wholly below screenHeight.
        if (selected != null && (bounds.bottom < 0f || bounds.top > screenHeight)) {
            selected = null
        }
    } else {
        Modifier
    }

    Column(
        modifier = modifier.fillMaxWidth().then(scrollGuard),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Seals(pillars, focusIndex, dense, rowHeight)
        // Tapping the selected column again clears the selection; tapping another column moves it
        // there.
        Detail(pillars, analysis, focusIndex, note, dense, compact, rowHeight, labels, selected) { nextColumn ->
            selected = if (selected == nextColumn) null else nextColumn
        }
    }
}
