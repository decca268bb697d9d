package com.belnorel.app.feature.tools.almanac

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.plainClickable
import com.belnorel.app.feature.biography.ui.BiographyGloss
import com.belnorel.app.feature.biography.ui.BiographyGlossary
import com.belnorel.app.feature.mindtrace.ui.FoldReveal
import com.belnorel.app.feature.mindtrace.ui.LocalFoldAnimate
import com.belnorel.app.feature.season.SeasonHuangliDayRecord
import com.belnorel.app.feature.season.almanac.AlmanacLexicon
import com.belnorel.app.feature.season.support.SeasonSymbol
import com.belnorel.app.feature.season.support.SeasonSymbolWeight

// MARK: - origin drawer

@Composable
fun AlmanacOriginSheet(
    record: SeasonHuangliDayRecord,
    expanded: Boolean,
    onToggleStars: () -> Unit,
    onShow: (BiographyGloss) -> Unit,
    modifier: Modifier = Modifier,
) {
    val day = record.ganZhi
    val pillars = AlmanacLexicon.pillars(day)
    val gan = AlmanacLexicon.dayStem(day) ?: ""
    // A missing day stem becomes an empty string, so weather stays null and the 日干 note is left
    // out.
    val weather = if (gan.isEmpty()) null else AlmanacLexicon.weather(gan)
    // 「无」只是占位，不计入条目
    val lucky = splitTerms(record.jiShenYiQuText).filter { it != "无" }
    // The same rule as the lucky list: a lone 「无」 is only a placeholder and is not counted.
    val unlucky = splitTerms(record.xiongShenYiJiText).filter { it != "无" }
    val baiJi = AlmanacLexicon.baiJiClauses(record.pengZuBaiJi)

    // Notes appear in a fixed order: 建除, 值神, then 日干. Each is added only when its lookup succeeds,
    // so the list may be empty and the whole block is then skipped.
    val notes = ArrayList<OriginNote>().apply {
        AlmanacLexicon.jianChu(record.jianChu)?.let { term ->
            add(OriginNote("建除", "${term.name}日", term.plain, null))
        }
        AlmanacLexicon.zhiShen(record.zhiShen)?.let { god ->
            add(OriginNote("值神", god.name, "${god.headline}${god.plain}", null))
        }
        weather?.let { forecast ->
            add(OriginNote("日干", gan, forecast.line, BiographyGlossary.gloss(gan + stemElement(gan))))
        }
    }

    val facts = ArrayList<OriginFact>().apply {
        add(OriginFact("纳音", record.wuXing, BiographyGloss(
            record.wuXing,
            "纳音五行：古人把六十组干支配上音律，得到「${record.wuXing}」这样的名字。" +
            "它是今天日柱的一层诗意别名，不是判断。"
        )))
        add(OriginFact("值宿", record.xingXiu, AlmanacLexicon.mansionGloss(record.xingXiu)))
        if (record.fixedHoliday.isNotEmpty()) add(OriginFact("节日", record.fixedHoliday, null))
    }

    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        AlmanacKicker("这一天的来历", 4)

        // 四柱大字：日柱用朱底高亮
        if (pillars.isNotEmpty()) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                pillars.forEach { pillar ->
                    val isDay = pillar.second == "日"
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .plainClickable { onShow(BiographyGlossary.gloss(pillar.first)) }
                            .semantics(mergeDescendants = true) {
                                role = Role.Button
                                contentDescription = ChineseScript.display(pillar.second + "柱 " + pillar.first)
                            },
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(50.dp)
                                .background(
                                    if (isDay) BiographyStyle.vermilion.copy(alpha = 0.9f) else Color.White.copy(alpha = 0.55f),
                                    ContinuousRoundedRectShape(8.dp),
                                )
                                .border(0.7.dp, if (isDay) Color.Transparent else BiographyStyle.hair, ContinuousRoundedRectShape(8.dp)),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(
                                text = pillar.first,
                                style = TodayType.serif(20f, medium = true).copy(letterSpacing = 2.sp),
                                color = if (isDay) sealCream else BiographyStyle.ink,
                                maxLines = 1,
                                textAlign = TextAlign.Center,
                            )
                        }
                        // A single space stands in for a missing label so every pillar column
                        // keeps the same height and the boxes stay aligned.
                        Text(
                            text = if (pillar.second.isNotEmpty()) pillar.second + "柱" else " ",
                            style = TodayType.serifFixed(11f),
                            color = BiographyStyle.ink3,
                        )
                    }
                }
            }
        }

        if (notes.isNotEmpty()) {
            Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                notes.forEach { note ->
                    AlmanacOriginNote(note.kind, note.term, note.text, note.gloss, onShow)
                }
            }
        }

        AlmanacFadeRule()

        // 事实 · 用 Row 塞两列，不足两格补空位
        Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            // Facts are laid out two per row. 纳音 and 值宿 are always present and 节日 only when
            // non-empty, so there are two or three facts. Three facts give the rows [纳音, 值宿] and
            // [节日].
            facts.chunked(2).forEach { pair ->
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    pair.forEach { fact ->
                        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                            AlmanacFactCell(fact.label, fact.value, fact.gloss, onShow)
                        }
                    }
                    // Empty weighted boxes fill the missing cells. This keeps a lone fact at half
                    // width, aligned with the column above, instead of stretching across the row.
                    repeat(2 - pair.size) { Box(modifier = Modifier.weight(1f)) }
                }
            }
        }

        Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            AlmanacHairRule(0.5f)

            // 展开按钮 —— 细箭头 + 数目
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(30.dp)
                    .plainClickable { Analytics.click("facts_shows_stars_toggle"); onToggleStars() },
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = if (expanded) "收起神煞与百忌" else "展开神煞与百忌",
                    style = TodayType.serif(13f, medium = true),
                    color = BiographyStyle.ink2,
                    maxLines = 1,
                )
                // The chevron points down when collapsed and is turned 180 degrees to point up
                // when expanded.
                Box(modifier = Modifier.rotate(if (expanded) 180f else 0f)) {
                    SeasonSymbol(
                        name = "chevron.down",
                        tint = BiographyStyle.ink3,
                        sizeDs = 10.dp,
                        weight = SeasonSymbolWeight.Semibold,
                    )
                }
                // This weighted spacer pushes the count to the trailing edge of the row.
                Box(Modifier.weight(1f))
                // The count covers all three lists even while collapsed. It uses the same filtered
                // lists the expanded section shows, so the number matches what unfolds.
                val count = lucky.size + unlucky.size + baiJi.size
                Text(
                    text = "$count 条",
                    style = TodayType.serifFixed(11f).copy(fontFeatureSettings = "tnum"),
                    color = BiographyStyle.ink3,
                    maxLines = 1,
                )
            }

            // 展开：吉神、凶神与彭祖百忌
            if (expanded) {
                // The fold animation flag is set to true only for the revealed details beneath
                // this provider.
                CompositionLocalProvider(LocalFoldAnimate provides true) {
                    FoldReveal {
                        almanacFoldDetails(lucky, unlucky, baiJi, onShow)
                    }
                }
            }
        }
    }
}
