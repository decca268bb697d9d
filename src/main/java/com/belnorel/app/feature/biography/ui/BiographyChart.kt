/*
 * Maps a chart row index to its tip content and to the text each pillar's cell shows, with rows 0
 * to 3 handled one by one and any other index falling to a last case. Both functions read the same
 * pillar fields. For hidden-stem data they try BiographyNarration.chartPillar for the given
 * position and analysis first, then the draft pillar. Missing values render as "—". Cell takes its
 * height from rowHeight(row), so cells for the same row share one height.
 */
package com.belnorel.app.feature.biography.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.biography.BiographyDraft
import com.belnorel.app.feature.biography.BiographyNarration
import com.belnorel.app.feature.biography.archive.ProfileArchiveAnalysis

// Builds the tip texts for each chart row and draws the table cells for the pillars.
// Members used here but declared in BiographyChartTable.kt:
//   val shenPhrase: Map<String, String>
//   val shiPhrase: Map<String, String>
//   val shenKey: Map<String, String>
//   fun zone(pos: String): String
//   fun rowHeight(r: Int): Dp

internal fun tip(r: Int, pillars: List<BiographyDraft.Pillar>, archive: ProfileArchiveAnalysis?): BiographyChartTip {
    // Labels each line with the position plus "柱" and with zone(position); for example, position
    // "年" gives "年柱".
    fun line(p: BiographyDraft.Pillar, name: String, phrase: String) =
        BiographyChartTipLine(p.position + "柱", zone(p.position), name, phrase)

    return when (r) {
        0 -> BiographyChartTip(
            "十神",
            "每个字相对“你自己”是什么角色",
            pillars.map { p ->
                if (p.position == "日") {
                    // The "日" pillar never consults shenPhrase and always gets this fixed label.
                    line(p, "日主", "就是你自己")
                } else {
                    val name = p.zhuXing
                    val phrase = name?.let { shenPhrase[it] }
                    // A name shows only when zhuXing and its shenPhrase entry both exist; a name
                    // without a phrase also collapses to "—" with an empty phrase.
                    if (name != null && phrase != null) line(p, name, phrase) else line(p, "—", "")
                }
            },
        )
        1 -> BiographyChartTip(
            "藏干",
            "每一柱没露面的底子",
            pillars.map { p ->
                val shiShen = BiographyNarration.chartPillar(p.position, archive)?.zangGanShiShen
                    ?: p.zangGanShiShen
                    ?: emptyList()
                // Only null moves down the elvis chain, so an archived but empty list does not
                // fall back to the draft list and ends here as "—".
                if (shiShen.isEmpty()) {
                    line(p, "—", "")
                } else {
                    // Names absent from shenKey are dropped, so the two joined strings need not
                    // line up: names [A, B] with only B keyed give B's key alone.
                    val keys = shiShen.mapNotNull { shenKey[it] }
                    line(p, shiShen.joinToString(" · "), keys.joinToString("、"))
                }
            },
        )
        // This row and the else row carry only a title and explanation, with no per-pillar lines.
        2 -> BiographyChartTip(
            "纳音",
            "古人给每一柱配的一句取象（如“路旁土”“天上火”），看气质的底色，一般不单独下结论。",
            emptyList(),
        )
        3 -> BiographyChartTip(
            "地势",
            "你在每一柱上的旺衰，也就是有多少力气",
            pillars.map { p ->
                val name = p.diShi
                // Same rule as row 0: the name and its shiPhrase entry must both be present.
                val phrase = name?.let { shiPhrase[it] }
                if (name != null && phrase != null) line(p, name, phrase) else line(p, "—", "")
            },
        )
        else -> BiographyChartTip(
            "空亡",
            "这一柱里“落了空”的两个地支。传统说法是对应的事容易虚、使不上劲，只作参考。",
            emptyList(),
        )
    }
}

@Composable
internal fun Cell(pillar: BiographyDraft.Pillar, row: Int, analysis: ProfileArchiveAnalysis?) {
    val isDay = pillar.position == "日"
    val archived = BiographyNarration.chartPillar(pillar.position, analysis)
    // zangGan comes only from the archived pillar, so without it row 1 shows the zangGanShiShen
    // names joined by spaces, or "—".
    val zangGan = archived?.zangGan ?: emptyList()
    val zangGanShiShen = archived?.zangGanShiShen ?: pillar.zangGanShiShen ?: emptyList()
    Box(
        modifier = Modifier.height(rowHeight(row)),
        contentAlignment = Alignment.TopCenter,
    ) {
        // Indices mirror tip: any row above 3 reaches the else branch, which shows xunKong, with
        // null or empty shown as "—".
        when (row) {
            0 -> Text(
                text = if (isDay) "日主" else pillar.zhuXing ?: "—",
                color = if (isDay) BiographyStyle.vermilion else BiographyStyle.ink,
                style = TodayType.serif(12.5f, true),
            )
            1 -> Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                if (zangGan.isEmpty()) {
                    Text(
                        text = if (zangGanShiShen.isNotEmpty()) zangGanShiShen.joinToString(" ") else "—",
                        color = BiographyStyle.ink2,
                        style = TodayType.serif(11f),
                    )
                } else {
                    // Stem i is paired with zangGanShiShen[i]. When that list is shorter, the
                    // extra stems get only a trailing space; three stems with two names leave the
                    // third bare.
                    zangGan.forEachIndexed { i, gan ->
                        Text(
                            text = buildAnnotatedString {
                                // Font sizes are taken from TodayType styles, so the stem draws at
                                // 11.5 and its paired name at 9.5, both in one Text.
                                withStyle(SpanStyle(color = BiographyStyle.ink, fontSize = TodayType.serif(11.5f).fontSize)) {
                                    append(gan)
                                }
                                withStyle(SpanStyle(color = BiographyStyle.ink3, fontSize = TodayType.serif(9.5f).fontSize)) {
                                    append(" " + (if (i < zangGanShiShen.size) zangGanShiShen[i] else ""))
                                }
                            },
                            style = TodayType.serif(11.5f),
                        )
                    }
                }
            }
            2 -> Text(
                text = pillar.naYin ?: "—",
                color = BiographyStyle.ink2,
                style = TodayType.serif(11.5f),
            )
            3 -> Text(
                text = pillar.diShi ?: "—",
                color = BiographyStyle.ink2,
                style = TodayType.serif(11.5f),
            )
            else -> Text(
                text = archived?.xunKong?.takeIf { it.isNotEmpty() } ?: "—",
                color = BiographyStyle.ink3,
                style = TodayType.serif(10.5f),
            )
        }
    }
}
