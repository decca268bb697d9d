/*
 * Renders the long-press detail cards and bottom sheets of the almanac reader, plus the flowing
 * row of star names. AlmanacReaderSheets takes the selected animal, finds which family members
 * share it and, only when none does, shows the clash sheet built from AlmanacLexicon. The two card
 * bodies read one AlmanacDay and lay out sections split by margin dividers. Tappable words hand a
 * BiographyGloss to the caller through onBio or onShow, so showing the gloss is left to the
 * caller. Glosses missing from the local tables are left out: the word is shown as plain text or
 * the clause is dropped.
 */
package com.belnorel.app.feature.tools.almanac

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnorel.app.core.LocalAppSession
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.core.i18n.VerbatimText
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.LocalAppContentIsActive
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.plainClickable
import com.belnorel.app.feature.biography.ink.BiographyInkDeerView
import com.belnorel.app.feature.biography.ui.BiographyGloss
import com.belnorel.app.feature.biography.ui.BiographyGlossary
import com.belnorel.app.feature.mindtrace.ui.FoldReveal
import com.belnorel.app.feature.mindtrace.ui.LocalFoldAnimate
import com.belnorel.app.feature.season.SeasonCal
import com.belnorel.app.feature.season.SeasonHuangliDayRecord
import com.belnorel.app.feature.season.SeasonHuangliHourRecord
import com.belnorel.app.feature.season.SeasonRuntime
import com.belnorel.app.feature.season.almanac.AlmanacClashLink
import com.belnorel.app.feature.season.almanac.AlmanacClashSeal
import com.belnorel.app.feature.season.almanac.AlmanacDayDigest
import com.belnorel.app.feature.season.almanac.AlmanacLexicon
import com.belnorel.app.feature.season.support.BiographyCinnabarLink
import com.belnorel.app.feature.season.support.BiographyFlow
import com.belnorel.app.feature.season.support.BiographyJudgeCard
import com.belnorel.app.feature.season.support.SeasonSymbol
import com.belnorel.app.feature.season.support.SeasonSymbolWeight
import com.belnorel.app.feature.season.support.ShrinkText
import kotlinx.coroutines.delay

/**
 * Shows up to two bottom sheets, one for each flag, each closed through its own dismiss callback.
 * When shaSheet is true but chongSha is null, nothing is composed for it and resetting the flag is
 * left to the caller.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun AlmanacReaderSheets(
    profile: HomeProfile,
    members: List<HomeProfile>,
    selectedAnimal: String,
    peopleSheet: Boolean,
    shaSheet: Boolean,
    onDismissPeople: () -> Unit,
    onDismissSha: () -> Unit
) {
    // Kept across recompositions and rebuilt only when selectedAnimal, profile or members changes.
    val animalMembers = remember(selectedAnimal, profile, members) {
        // Matches with contains, so a member counts whenever their zodiac includes selectedAnimal,
        // not only when it is exactly equal to it.
        members.filter { it.zodiac.contains(selectedAnimal) }
    }
    // Looked up only when no family member has this animal, so the clash sheet can never open for
    // an animal that someone in the family has.
    val chongSha = if (animalMembers.isEmpty()) AlmanacLexicon.chongOppositeShaByAnimal(selectedAnimal) else null

    if (peopleSheet) {
        ModalBottomSheet(onDismissRequest = onDismissPeople, containerColor = BiographyStyle.parchment) {
            AlmanacFamilyPeople(animalMembers, selectedAnimal, profile)
        }
    }
    // Both conditions are needed: the flag alone is not enough when the lexicon gave no clash or a
    // member matched.
    if (shaSheet && chongSha != null) {
        ModalBottomSheet(onDismissRequest = onDismissSha, containerColor = BiographyStyle.parchment) {
            AlmanacChongSha(selectedAnimal, chongSha)
        }
    }
}

/** Who [selectedAnimal] clashes with, the day's 煞, and the old advice. */
@Composable
private fun AlmanacChongSha(selectedAnimal: String, sha: AlmanacLexicon.ChongSha) {
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        AlmanacSubhead("属${selectedAnimal}的人")
        // For example, selectedAnimal 马 with branch 子, animal 鼠 and direction 北 gives "属马冲子鼠，煞北".
        // An empty direction drops the whole "，煞…" clause.
        Text(
            "属${selectedAnimal}冲${sha.branch}${sha.animal}" + if (sha.direction.isEmpty()) "" else "，煞${sha.direction}",
            color = BiographyStyle.ink,
            style = TodayType.serif(16f, bold = true),
        )
        // The advice is keyed by the clashed animal (sha.animal), not by the reader's own
        // selectedAnimal.
        AlmanacProse(AlmanacDayDigest.chongAdvice(sha.animal), size = 14f)
    }
}

// 老黄历悬浮阅读器的**详情卡**（长按）。把每个单元格压缩成的深度释义还原回去：
//   * [AlmanacZodiacCardBody]   —— 长按地支格展开的今日地支·时辰、生肖与冲煞/三合的**白话义**；
//   * [AlmanacBlessingCardBody] —— 长按吉凶格展开的**二十八宿吉凶外观 +
//     对应神祇**（十二建宿神）；
//   * [AlmanacTaiShenBlock]     —— 胎神所在与方位。
//
// 文案字面量为**中文**：与长按释义一致——都是充实的详情层，复用同一份
// 白话义。缺失的释义则省略而非留空。
// 星名释义是老黄历独有内容，写在这里而不进共享辅助函数；专名释义
// 复用 [BiographyGloss]。

/**
 * **12 个生肖**。逢日支冲煞的生肖在列表中高亮显示。
 */
private val ALMANAC_ZODIAC_ANIMALS = listOf("鼠", "牛", "虎", "兔", "龙", "蛇",
    "马", "羊", "猴", "鸡", "狗", "猪")

/**
 * **宿神 = 吉神 + 凶煞**（十二建）。按索引对 12 取模（负数也落在 0..11）。
 */
private fun almanacDeity(idx: Int): String = when (((idx % 12) + 12) % 12) {
    // The index is first normalised into 0..11, so only 11 reaches the else branch. For example,
    // idx -1 gives (-1 % 12 + 12) % 12 = 11, which is 勾陈, and idx 14 gives 2, which is 天刑.
    0 -> "青龙"; 1 -> "明堂"; 2 -> "天刑"; 3 -> "朱雀"; 4 -> "金柜"
    5 -> "天德"; 6 -> "白虎"; 7 -> "玉堂"; 8 -> "天牢"; 9 -> "玄武"
    10 -> "司命"; else -> "勾陈"
}

/** 凶宿的**名字义**（按宿名给义，未收录的返回空串）。 */
private fun antiStarGloss(star: String): String = when (star) {
    "月破" -> "破月方，诸事不宜。"
    "土府" -> "犯土府，动土凶。"
    "戊己" -> "戊己戌已日，诸事不宜。"
    else -> ""
}

// —————— 长按地支（详情卡） ——————
/** 显示「生肖」格（详情卡，long-press sheet）：今日地支·时辰、逢日支冲煞的 **生肖** + 冲煞与三合/六合的**白话义**。 */
@Composable
internal fun AlmanacZodiacCardBody(day: AlmanacDay, onBio: (BiographyGloss) -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // Each section of the card opens with this divider, and that includes the first one.
        AlmanacMarginDivider()
        // ——— 今日地支 & 时辰 ———
        AlmanacSubhead(
            BundleText("guanzhi_section_today", "今日 · 地支 & 时辰"),
            font = TodayType.serif(15f, FontWeight.SemiBold),
            letterSpacing = 1.4f,
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Bottom,
        ) {
            // The day branch and hour branch each carry their own gloss, and a tap forwards that
            // gloss to onBio. The weighted spacer pushes the hour reading to the far edge.
            AlmanacBigReading(day.dayBranch, dayBioGloss(day.dayBranch), onBio)
            Spacer(Modifier.weight(1f))
            AlmanacBigReading(day.hourBranch, hourBioGloss(day.hourBranch), onBio)
        }
        // Joins the branch-specific footnote from Almanac with a fixed sentence, separated by a
        // full-width space.
        AlmanacProse(
            Almanac.dayBranchFoot(day.dayBranch) + "　时辰取月将为天盘，落地支为地盘，两盘相叠即时辰起课。",
            size = 12f,
            color = BiographyStyle.ink3,
        )

        AlmanacMarginDivider()
        AlmanacSubhead(
            BundleText("guanzhi_section_zodiac", "本日属相"),
            font = TodayType.serif(15f, FontWeight.SemiBold),
            letterSpacing = 1.4f,
        )
        // ——— 12 个生肖：逢日支冲煞的生肖高亮 ———
        AlmanacTagFlow(ALMANAC_ZODIAC_ANIMALS) { z ->
            AlmanacTagChip(
                text = z,
                highlight = (z == day.chong.animal),
                onClick = { onBio(zodiacBioGloss(z)) }, // 每个生肖都可轻点
            )
        }
        // Reads day.chong.sha as the branch opposite the day branch. The chip highlight above only
        // matches when day.chong.animal is exactly one of the twelve animal strings.
        AlmanacProse(
            "逢日支冲煞：本日「" + day.dayBranch + "」与「" + day.chong.sha +
                "」相冲——" + day.chong.animal + "属忌事，落在某处则其项不利、难以成事，诸事宜缓而不宜急（轻点生肖看释义）。",
            size = 12f,
            color = BiographyStyle.ink3,
        )
        // Both the favoured and the avoided animal come from day.sanHe, and each is followed by
        // its effect text in one line of prose.
        AlmanacProse(
            "属" + day.sanHe.bestZodiac + "者：" + day.sanHe.bestEffect + "　属" +
                day.sanHe.avoidZodiac + "者：" + day.sanHe.avoidEffect + "　五月盖、七月羹，依此取材。",
            size = 12f,
            color = BiographyStyle.ink3,
        )
    }
}

/** 显示「吉凶」格（详情卡，long-press sheet）：二十八宿**吉凶外观** + 对应 **神祇**（十二建**宿神**）及其白话义。 */
@Composable
internal fun AlmanacBlessingCardBody(day: AlmanacDay, onBio: (BiographyGloss) -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        AlmanacMarginDivider()
        AlmanacProse(
            "每个口都可轻点，看它该宜/忌的事——薛吉神凶按「宜 vs 忌」分别判（凶 ≠ 全忌，只是忌更重些）。星/神的释义也可轻点。",
            size = 11.5f,
            color = BiographyStyle.ink3,
        )

        // ———— 二十八宿 吉凶外观 ————
        AlmanacSubhead(
            BundleText("guanzhi_section_stars", "二十八宿 · 吉凶外观"),
            font = TodayType.serif(15f, FontWeight.SemiBold),
            letterSpacing = 1.4f,
        )
        // The tighter 5dp spacing keeps the lucky-star row and the bad-star rows together as one
        // group inside the 14dp-spaced card.
        Column(verticalArrangement = Arrangement.spacedBy(5.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The fixed 42dp label width lines up the star names of the lucky row and every
                // bad-star row in one column.
                Text(
                    "吉宿",
                    color = BiographyStyle.ink3,
                    style = TodayType.serif(12f, FontWeight.SemiBold),
                    modifier = Modifier.width(42.dp),
                )
                // The tail shows element and range after the name. The gloss joins the luck text
                // with the day's suit text after a blank line, but only when suit is not blank.
                AlmanacTermWord(
                    day.star.name + "（" + day.star.animal + "）",
                    highlight = false,
                    onBio = onBio,
                    tail = "　" + day.star.element + "·" + day.star.range,
                    tailColor = BiographyStyle.ink3,
                    gloss = starLuckGloss(day.star) +
                        (if (day.star.suit.isNotBlank()) "\n\n当日派工：" + day.star.suit else ""),
                )
            }
            // Adds one row per bad star. With an empty list, only the lucky-star row is shown.
            for (s in day.antiStars) {
                // Empty for every name except the three that antiStarGloss knows.
                val def = antiStarGloss(s)
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        "凶宿",
                        color = BiographyStyle.ink3,
                        style = TodayType.serif(12f, FontWeight.SemiBold),
                        modifier = Modifier.width(42.dp),
                    )
                    // An empty gloss would give an empty sheet, so such names are drawn as plain
                    // text and cannot be tapped.
                    if (def.isEmpty()) {
                        // 没有释义的凶宿只显示名字，不可轻点
                        Text(s, color = BiographyStyle.ink2, style = TodayType.serif(13.5f))
                    } else {
                        AlmanacTermWord(
                            s,
                            highlight = false,
                            onBio = onBio,
                            tail = null,
                            gloss = def,
                        )
                    }
                }
            }
        }
        AlmanacProse(
            "用法：上为**日宿**——翻符号地图时的「本日吉宿」。临大事以它当日的宜/忌登记为凭；下为月令凶宿参考（非日宿）。",
            size = 12f,
            color = BiographyStyle.ink2,
        )

        AlmanacMarginDivider()

        // ———— 神祇（十二建宿神） ————
        AlmanacSubhead(
            BundleText("guanzhi_section_deity", "十二建"),
            font = TodayType.serif(15f, FontWeight.SemiBold),
            letterSpacing = 1.4f,
        )
        // Any Int works as the index, because almanacDeity wraps it into 0..11, including negative
        // values.
        val deity = almanacDeity(day.blessing)
        // The gloss title is "十二建 · " followed by the deity name. Its body comes from
        // Biography.almanacDeityExplain for that same name.
        AlmanacTermWord(
            deity,
            highlight = false,
            onBio = onBio,
            gloss = BiographyGloss(
                "十二建 · " + deity,
                Biography.almanacDeityExplain(deity),
            ),
        )
        AlmanacProse(
            "十二建是宿神——吉神+凶煞同行，分司宜/忌，不是独立的神力格（十二宿归「天神六神」，此处不排）。建除十二格与改日之法也出自它。轻点神祇看释义。",
            size = 12f,
            color = BiographyStyle.ink3,
        )
    }
}

/** 星名行：流式排列，横向间距 14、纵向间距 2，吉星 / 凶星 词条。 */
@Composable
internal fun AlmanacStarRow(label: String, items: List<String>, lucky: Boolean, onShow: (BiographyGloss) -> Unit) =
    AlmanacOriginRow(label) {
        // 流式自动换行，走 BiographyFlow
        BiographyFlow(spacing = 14.dp, lineSpacing = 2.dp) {
            // Each item becomes one or more words in the flow row. A return@forEach only skips the
            // current item, never the rest.
            items.forEach { n ->
                val clause = n.trim()
                // Items that are empty or whitespace-only after trimming produce no words at all.
                if (clause.isBlank()) return@forEach
                // 吉星近义（拆字）（做过的在内）/ 凶星 的 (释义) 注亦解
                @Composable
                fun termWithGloss(src: String, hasGloss: Boolean) {
                    // When resolveGloss finds nothing, the raw src text is shown and the gloss
                    // passed on is null.
                    val g = AlmanacLib.resolveGloss(src)
                    // When a gloss is found, its abNotExplicit text replaces src as the displayed
                    // word.
                    val body = if (g != null) g.abNotExplicit else src
                    AlmanacTermWord(body, lucky, onShow, gloss = g, italic = true)
                    // 泛吉星（近义）末尾同注
                    if (hasGloss && (src.startsWith(GloryMark) || src.startsWith(RepairMark)
                            || src.startsWith(OpenMark) || src.startsWith(MarrowMark))
                    ) AlmanacTermWord("（做过的在内）", lucky, onShow, italic = true)
                }
                // 泛吉星近义（拆字）
                val glory = AlmanacLib.gloryFor(clause)
                // Branches are tried in order and only the first match runs. The glory lookup uses
                // the trimmed clause, but the HarmMark and NayinMark checks test the raw n, so
                // those marks are recognised only at the very start of the untrimmed item.
                when {
                    // The glory path passes hasGloss = true, so the "（做过的在内）" note follows when
                    // the glory text starts with one of the four marks.
                    glory != null -> termWithGloss(glory, hasGloss = true)
                    // 泛凶星近义：泛名附 (释义) 注
                    n.startsWith(HarmMark) -> {
                        val att = n.removePrefix(HarmMark)
                        // The stripped name goes through the same gloss helper. If att starts with
                        // OpenMark, it gets both "（做过的在内）" from the helper and "（无所不克）" below.
                        termWithGloss(att, hasGloss = true)
                        // 泛凶星末字连做（无所不克）
                        if (att.startsWith(OpenMark) || att.startsWith(LongevityMark)) {
                            // This note is always drawn with lucky = false, whatever the row's own
                            // lucky flag is.
                            AlmanacTermWord("（无所不克）", lucky = false, onShow = onShow, italic = true)
                        }
                    }
                    n.startsWith(NayinMark) -> {
                        val nn = n.removePrefix(NayinMark)
                        // Looks up the stripped name in nayinDefs and shows its prose. A missing
                        // key shows the stripped name itself, and no gloss argument is passed
                        // here.
                        AlmanacTermWord(AlmanacLib.nayinDefs[nn]?.prose ?: nn, lucky, onShow, italic = true)
                    }
                    else -> termWithGloss(n, hasGloss = false)
                }
            }
        }
    }
