/*
 * Builds the five content sheets of the almanac reader from one SeasonHuangliDayRecord: what the
 * day suits, the twelve two-hour slots, which family members the day clashes with, favourable
 * directions, and where the day's terms come from. Each sheet reads its own fields from the record
 * and renders them as term words, seals and prose. Tapping a term sends a BiographyGloss up
 * through an onShow-style callback, so the caller owns the explanation popup. Shared helpers at
 * the bottom (splitTerms, almanacHourSlots, pillarGloss, stemElement) turn raw record strings into
 * term lists, padded hour slots and generated gloss text. When a field is empty, the sheet shows a
 * "still syncing" line instead.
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
import androidx.compose.ui.text.font.FontStyle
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
 * Derives the groups and the verdict from the raw yi and ji lists. The verdict is computed before
 * grouping removes anything, so a day can show only the verdict card when neither list has
 * groupable terms.
 */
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
        // Each sheet passes its own index to AlmanacKicker, from 0 here to 4 in the origin sheet.
        AlmanacKicker("今天合适做什么", 0)
        // 先出判断卡，再列宜忌
        if (verdict != null) {
            BiographyJudgeCard(
                text = verdict.headline,
                basis = verdict.basis(),
            )
        }
        // 宜 terms stay grouped by scene with a label column. 忌 groups are flattened below into one
        // softened line, so their scene titles are never shown.
        if (yiGroups.isNotEmpty()) AlmanacYiBlock(yiGroups, onShow)
        // The divider appears only when both blocks are drawn, so it never sits above or below an
        // empty section.
        if (yiGroups.isNotEmpty() && jiGroups.isNotEmpty()) AlmanacFadeRule()
        if (jiGroups.isNotEmpty()) {
            val items = jiGroups.flatMap { it.second }
            AlmanacJiLine(items, onShow)
        }
        // The fallback line needs all three sources to be absent. A verdict alone, with no listed
        // terms, still counts as content.
        if (yiGroups.isEmpty() && jiGroups.isEmpty() && verdict == null) {
            AlmanacProse("今天没有特别点出来的事。", size = 13f, color = BiographyStyle.ink3)
        }
    }
}

/**
 * Lays out one row per scene: a fixed-width scene label, then the scene's items filling the
 * remaining width through weight(1f).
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
                // ShrinkText is given 0.8 as its last argument, so a title that still overflows
                // the shared width can shrink rather than push the items aside.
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
 * Twelve earthly branches in slot order. almanacHourSlots indexes this list with slot numbers 0 to
 * 11 to name placeholder hours.
 */
val AlmanacBranches = listOf("子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥")

/**
 * Draws the caution line: a small bordered 慎 badge followed by the terms in the soft style of
 * AlmanacDoItemsRow.
 */
@Composable
internal fun AlmanacJiLine(values: List<String>, onGloss: (BiographyGloss) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(20.dp)
                .border(0.8.dp, BiographyStyle.ink3, ContinuousRoundedRectShape(4.dp)),
            contentAlignment = Alignment.Center,
        ) {
            Text("慎", color = BiographyStyle.ink2, style = TodayType.serifFixed(12f, true))
        }
        AlmanacDoItemsRow(items = values, onShow = onGloss, modifier = Modifier.weight(1f), soft = true)
    }
}

// Returns exactly twelve hour slots, filling any missing slot with a placeholder record.
fun almanacHourSlots(day: SeasonHuangliDayRecord?): List<SeasonHuangliHourRecord> {
    // A null day gives an empty list, not twelve placeholders, so callers can tell "no day" from
    // "day without hour data".
    if (day == null) return emptyList()
    val raw = day.hourSlots ?: emptyList()
    // With twelve or more entries, the first twelve are returned in their given order without
    // reindexing by slotIndex.
    if (raw.size >= 12) return raw.take(12)
    // With fewer than twelve, entries are keyed by slotIndex. The first entry for a duplicate
    // index wins, and an index outside 0 to 11 is never read by the loop below.
    val byIndex = HashMap<Int, SeasonHuangliHourRecord>()
    raw.forEach { hour ->
        if (!byIndex.containsKey(hour.slotIndex)) byIndex[hour.slotIndex] = hour
    }
    // Each missing index gets a placeholder with luck "--", which AlmanacHourDetail treats as
    // "still syncing". Slot 0 is fixed at 23:00-00:59. Slot n otherwise spans 2n−1 to 2n, so slot
    // 3 becomes "05:00-06:59", and slot 3 is named with AlmanacBranches[3] plus 时.
    return (0 until 12).map { index ->
        byIndex[index] ?: SeasonHuangliHourRecord(
            solarDate = day.solarDate,
            slotIndex = index,
            hourRange = if (index == 0) "23:00-00:59" else String.format("%02d:00-%02d:59", index * 2 - 1, index * 2),
            zhi = AlmanacBranches[index] + "时",
            luck = "--",
            yiText = "",
            jiText = "",
        )
    }
}

/**
 * Pairs the hour ring with the detail of the selected slot. The caller holds selectedIndex and
 * receives taps through onSelectHour, so this sheet keeps no selection state.
 */
@Composable
fun AlmanacHoursSheet(
    record: SeasonHuangliDayRecord,
    showNow: Boolean,
    selectedIndex: Int,
    onSelectHour: (Int) -> Unit,
    onShow: (BiographyGloss?) -> Unit,
    modifier: Modifier = Modifier,
) {
    val slots = almanacHourSlots(record)
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        AlmanacKicker("十二时辰", 1)
        Row(
            horizontalArrangement = Arrangement.spacedBy(18.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // 現時位置每分鐘更新；showNow=false 時唔傳俾時辰環。
            val nowFraction = remember { mutableStateOf(currentHourFraction()) }
            // Keyed on Unit, so the loop starts once when this content enters composition. It is
            // cancelled when the content leaves, and it keeps ticking even while showNow is false.
            LaunchedEffect(Unit) {
                while (true) {
                    delay(60_000)
                    nowFraction.value = currentHourFraction()
                }
            }
            // The ring gets 12dp of extra height over its 176dp diameter. The current-time marker
            // is passed only when showNow is true; otherwise real is null.
            AlmanacHourRing(
                slots = slots,
                selected = selectedIndex,
                onSelect = onSelectHour,
                real = if (showNow) nowFraction.value else null,
                modifier = Modifier.size(176.dp, (176f + 12).dp),
                diameter = 176f,
            )
            // getOrNull keeps an out-of-range selectedIndex, or an empty slot list, from throwing;
            // in that case the detail pane is simply omitted.
            val slot = slots.getOrNull(selectedIndex)
            if (slot != null) {
                // Crossfade keys on the slot record itself, so choosing a different slot fades the
                // old detail out over 200ms.
                Crossfade(
                    targetState = slot,
                    modifier = Modifier.weight(1f),
                    animationSpec = tween(200),
                    label = "hourDetail",
                ) { current ->
                    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterStart) {
                        AlmanacDeferred { AlmanacHourDetail(current, onShow) }
                    }
                }
            }
        }
    }
}

// 現時嘅小時數加分鐘分數。
private fun currentHourFraction(): Double {
    // For example, 14:30 gives 14 + 30/60 = 14.5. The value is a fraction of the clock hour, not a
    // slot index.
    val now = SeasonRuntime.now()
    return SeasonCal.hour(now) + SeasonCal.minute(now) / 60.0
}

/**
 * Splits the slot's 宜 and 忌 text into terms and shows an optional verdict sentence followed by up
 * to two term groups.
 */
@Composable
internal fun AlmanacHourDetail(
    record: SeasonHuangliHourRecord,
    onGloss: (BiographyGloss) -> Unit,
) {
    // A placeholder record (luck "--") shows a single "still syncing" line.
    if (record.luck == "--") {
        AlmanacProse(
            "这一段的逐时宜慎还在同步。",
            color = BiographyStyle.ink3,
            size = 13f,
        )
        return
    }
    // "无" is dropped from both lists, so a slot whose text is only "无" ends up with no term group.
    val yi = splitTerms(record.yiText).filterNot { it == "无" }
    val ji = splitTerms(record.jiText).filterNot { it == "无" }
    // The first verdict term among 宜/忌 is surfaced as an opener before the term rows.
    val verdict = (yi + ji).firstOrNull { AlmanacLexicon.isVerdict(it) }
    // Verdict terms are removed from both lists even though only the first one is shown. Any later
    // verdict terms in the slot are not displayed.
    val yiTerms = yi.filterNot(AlmanacLexicon::isVerdict)
    val jiTerms = ji.filterNot(AlmanacLexicon::isVerdict)
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        verdict?.let {
            AlmanacProse(
                "老历书在这一段写着「$it」：别把大事放这一段。",
                size = 13f,
            )
        }
        // The 宜 group is passed true and the 忌 group false; that flag reaches AlmanacTermWord as
        // emphasized.
        if (yiTerms.isNotEmpty()) AlmanacHourTermGroup("合适", yiTerms, true, onGloss)
        if (jiTerms.isNotEmpty()) AlmanacHourTermGroup("缓缓", jiTerms, false, onGloss)
    }
}

// Draws the hour and term group: a heading line followed by the term words in rows of three.

@Composable
internal fun AlmanacHourTermGroup(
    label: String,
    terms: List<String>,
    en: Boolean,
    onTermTap: (BiographyGloss) -> Unit,
) {
    // Heading label above a grid of term cells, each cell taking an equal third of the row width.
    Column(
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start,
        modifier = Modifier.fillMaxWidth(),
    ) {
        Text(
            text = label,
            color = BiographyStyle.ink3,
            style = TodayType.serifFixed(10.5f).copy(letterSpacing = 0.6.sp),
        )
        Column(
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.fillMaxWidth(),
        ) {
            // chunked(3) splits the terms into rows of three. For example, 5 terms give rows of 3
            // and 2, and the second row gets one empty spacer below.
            terms.chunked(3).forEach { thirdRow ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.Top,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    thirdRow.forEach { term ->
                        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
                            AlmanacTermWord(
                                item = term,
                                emphasized = en,
                                onShow = onTermTap,
                            )
                        }
                    }
                    // Pad a short last row so every cell keeps a third of the width
                    repeat(3 - thirdRow.size) {
                        Box(modifier = Modifier.weight(1f))
                    }
                }
            }
        }
    }
}

/**
 * Reads the clashed animal, the day branch and the 胎神 entry from the record, then matches the
 * animal against the session's profiles to choose one of three family messages.
 */
@Composable
fun AlmanacFamilySheet(
    record: SeasonHuangliDayRecord,
    profile: HomeProfile,
    dayOfYear: Int,
    onShow: (BiographyGloss) -> Unit,
    onCreateProfile: () -> Unit,
    modifier: Modifier = Modifier
) {
    val chongShaTerm = AlmanacLexicon.chongSha(record.chongSha)
    val taiShenTerm = AlmanacLexicon.taiShen(record.todayTaiShen)
    // A missing branch becomes an empty string, which makes AlmanacChongHero fall back to its
    // single-seal layout.
    val dayBranch = AlmanacLexicon.dayBranch(record.ganZhi) ?: ""
    val clashBranchAnimal = AlmanacLexicon.ChongSha.branchToAnimal[dayBranch] ?: ""

    val session = LocalAppSession.current
    // collectAsState recomposes this sheet whenever the session's profile list changes, so added
    // or edited family members appear without reopening the sheet.
    val profiles by session.profiles.collectAsState()

    // Non-preview family members whose zodiac contains the day's clashing animal.
    val clashingPeople = profiles.filter { other ->
        chongShaTerm != null && !other.isPreview && other.zodiac.contains(chongShaTerm.animal)
    }
    // Preview profiles are excluded here too, so a session holding only preview profiles gets the
    // create-profile link rather than the all-clear line.
    val hasFamily = profiles.any { !it.isPreview }

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        AlmanacKicker("家里谁要留神", 2)
        // The three outcomes are checked in order: named clashing members, then an all-clear with
        // the deer when real members exist, then a link to create a profile.
        if (chongShaTerm != null) {
            AlmanacChongHero(
                chongShaTerm,
                dayBranch,
                clashBranchAnimal,
                onShow,
            )
            if (clashingPeople.isNotEmpty()) {
                AlmanacFamilyPeople(
                    clashingPeople,
                    chongShaTerm.animal,
                    profile,
                )
            } else if (hasFamily) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // The deer is drawn at 34 with 0.9 alpha, keyed on dayOfYear. It follows
                    // LocalAppContentIsActive, so it can react when the content is not active.
                    BiographyInkDeerView(
                        true,
                        34f,
                        0.5,
                        dayOfYear,
                        Modifier.alpha(0.9f),
                        LocalAppContentIsActive.current,
                    )
                    AlmanacProse(
                        text = "家里的档案没有属${chongShaTerm.animal}的，这一条可以放心翻过。",
                        size = 13f,
                    )
                }
            } else {
                BiographyCinnabarLink(
                    "建一份家人档案",
                    "冲到他们的日子，这里会点名",
                    "person.badge.plus",
                    onCreateProfile,
                )
            }
        } else {
            AlmanacProse(
                text = "这一天的冲煞还在同步。",
                size = 13f,
                color = BiographyStyle.ink3,
            )
        }
        // The 胎神 block is independent of the clash result and shows whenever its lookup succeeds.
        if (taiShenTerm != null) {
            AlmanacTaiShenBlock(taiShenTerm, onShow)
        }
    }
}

/**
 * 冲煞主卡：人与日支的对冲章、今日所冲生肖、煞方，以及对冲的建议。
 */
@Composable
internal fun AlmanacChongHero(
    sha: AlmanacLexicon.ChongSha,
    stem: String,
    stemLabel: String,
    onTerm: (BiographyGloss) -> Unit,
) {
    // 任一为空时退化为只显示生肖印。
    val grounded = stem.isNotEmpty() && sha.branch.isNotEmpty() && stemLabel.isNotEmpty()
    // The top row holds the seal pair and the heading, and the advice prose sits below it. The
    // advice is always shown, even in the fallback single-seal layout.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // 上：对冲章，人 vs 日支；点开看「冲」的释义。
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(18.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (grounded) {
                // Only the seal pair is clickable. The tap logs an analytics click and then sends
                // a gloss whose text is built from stem, stemLabel and the clash term, in that
                // order.
                Row(
                    modifier = Modifier.plainClickable {
                        Analytics.click("chong_hero_show")
                        onTerm(BiographyGloss("冲",
                            "$stem$stemLabel\u548c${sha.branch}${sha.animal}在十二地支里正对着，老历书叫「冲」。" +
                                    "属${sha.animal}的人今天办大事多留一步。"))
                    }.semantics(mergeDescendants = true) { almanacChongHeroSemantics(stem, stemLabel, sha, this) },
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    AlmanacClashSeal(
                        branch = stem,
                        animal = stemLabel,
                        active = false,
                    )
                    AlmanacClashLink()
                    AlmanacClashSeal(
                        branch = sha.branch,
                        animal = sha.animal,
                        active = true,
                    )
                }
            } else {
                // In the fallback, the animal is placed in the seal's branch slot and the animal
                // slot is left empty, so a single seal still shows the clashed animal.
                AlmanacClashSeal(
                    branch = sha.animal,
                    animal = "",
                    active = true,
                )
            }

            // 标题：今天冲哪个生肖。
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = "今天冲${sha.animal}",
                    color = BiographyStyle.ink,
                    style = TodayType.serif(20f, bold = true),
                )
                // 煞方：方位禁忌作可点词。
                if (sha.direction.isNotEmpty()) {
                    AlmanacTermWord(
                        item = "煞${sha.direction}",
                        emphasized = true,
                        onShow = onTerm,
                        size = 14f,
                        gloss = BiographyGloss("煞${sha.direction}",
                            "煞方是老历书说这一天「气不顺」的方向。老讲究是这天别朝${sha.direction}边动土、安床、出远门；" +
                                    "只是提醒，不是禁令。"))
                }
            }
        }
        AlmanacProse(AlmanacDayDigest.chongAdvice(sha.animal), size = 14f)

    }
}

/**
 * Gives the seal pair one spoken description with the Button role. The text is chongLabel,
 * selectedLabel, "冲", the branch and the animal joined with no separators, passed through
 * ChineseScript.display.
 */
internal fun almanacChongHeroSemantics(
    chongLabel: String,
    selectedLabel: String,
    sha: AlmanacLexicon.ChongSha,
    receiver: SemanticsPropertyReceiver
) {
    receiver.contentDescription = ChineseScript.display(
        buildString {
            append(chongLabel)
            append(selectedLabel)
            append("冲")
            append(sha.branch)
            append(sha.animal)
        }
    )
    receiver.role = Role.Button
}

/**
 * Lists the clashing members with an avatar disc, the name and one short tag, separated by
 * hairlines that are drawn only between rows.
 */
@Composable
internal fun AlmanacFamilyPeople(
    members: List<HomeProfile>,
    selectedAnimal: String,
    profile: HomeProfile
) {
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        AlmanacSubhead("家里属${selectedAnimal}的")
        members.forEachIndexed { index, member ->
            if (index > 0) AlmanacHairRule(0.5f)
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Box(
                    modifier = Modifier
                        .size(34.dp)
                        .background(BiographyStyle.vermilion.copy(alpha = 0.9f), CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    VerbatimText(
                        member.avatarText,
                        color = SealCream,
                        maxLines = 1,
                        style = TodayType.serifFixed(14f, bold = true)
                    )
                }
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(member.name, color = BiographyStyle.ink, style = TodayType.serif(15f, bold = true))
                    // A role label other than "自己" is shown as is. When there is no label, or the
                    // label is "自己", the run block shows "你" only for the member whose id matches
                    // the current profile.
                    member.getRoleLabel()?.takeIf { it != "自己" }?.let {
                        Text(it, color = BiographyStyle.ink3, style = TodayType.serifFixed(11f))
                    } ?: run {
                        if (member.id == profile.id) {
                            Text("你", color = BiographyStyle.ink3, style = TodayType.serifFixed(11f))
                        }
                    }
                }
            }
        }
    }
}

/** 胎神：今日所在之处，若有方位再标出方位；两者都可轻点看释义。 */
@Composable
internal fun AlmanacTaiShenBlock(shen: AlmanacLexicon.TaiShen, onBio: (BiographyGloss) -> Unit) {
    // Shows the 胎神 place and, when present, its direction as tappable terms, each with its own
    // gloss, plus a plain reminder line.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        AlmanacSubhead("家里有孕的人家")
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("胎神在", color = BiographyStyle.ink2, style = TodayType.serif(13f))
            AlmanacTermWord(
                shen.place,
                emphasized = false,
                onShow = onBio,
                gloss = BiographyGloss(
                    "胎神 · " + shen.place,
                    "胎神是老历书里照看胎儿的神，每天换一处落脚。今天在「" + shen.place +
                        "」——大致是" + shen.placePlain + "一带" +
                        (if (shen.direction.isEmpty()) "" else "，方位「" + shen.direction + "」") +
                        "。老讲究是这天别动这几处；只是旧时的提醒。",
                ),
            )
            if (shen.direction.isNotEmpty()) {
                AlmanacTermWord(
                    shen.direction,
                    emphasized = true,
                    onShow = onBio,
                    gloss = BiographyGloss(
                        shen.direction,
                        "「内」是屋里，「外」是屋外；后面的字是方向。胎神的方位是老历书给有孕人家的提醒：这一天别动那一边。",
                    ),
                )
            }
        }
        AlmanacProse(
            "老讲究是今天别动" + shen.placePlain + "。",
            size = 12f,
            color = BiographyStyle.ink3,
        )
    }
}

// Direction sheet: the joy, wealth and fortune directions of the day, grouped per direction,
// with a link that opens the compass.
@Composable
fun AlmanacDirectionSheet(
    record: SeasonHuangliDayRecord,
    onOpenCompass: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Blank direction values are dropped before anything is drawn. Emptiness is checked on marks,
    // and the rose is also drawn from marks.
    val marks = listOf(
        "喜" to record.xiShen,
        "财" to record.caiShen,
        "福" to record.fuShen,
    ).filter { it.second.isNotBlank() }
    // Roles are looked up by mark label. groupedDirectionMarks yields pairs of a position and the
    // mark labels at that position, and a label missing from this map is skipped by mapNotNull.
    // For example, ["喜","财"] becomes "见人喜事 · 谈钱开张".
    val meaning = mapOf("喜" to "见人喜事", "财" to "谈钱开张", "福" to "祈福安稳")
    val rows = groupedDirectionMarks(marks)
    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        AlmanacKicker("出门往哪边", 3)
        if (marks.isEmpty()) {
            AlmanacProse(
                text = "这一天的方位还在同步。",
                size = 13f,
                color = BiographyStyle.ink3,
            )
        } else {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(18.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AlmanacDirectionRose(marks = marks, diameter = 148f)
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                    rows.forEach { (pos, values) ->
                        AlmanacDirectionRow(
                            values,
                            pos,
                            values.mapNotNull { meaning[it] }.joinToString(" · "),
                        )
                    }
                }
            }
            // The compass link names the first grouped position, or the generic "方位" when grouping
            // yields no rows.
            BiographyCinnabarLink(
                title = "拿罗盘找${rows.firstOrNull()?.first ?: "方位"}",
                subtitle = "以家门口为中心",
                systemImage = "location.north.circle",
                onClick = onOpenCompass,
            )
        }
    }
}

/** 方位行：左侧为诸神名的朱砂方印，右侧为星名与说明；整行合并为一条无障碍描述。 */
@Composable
internal fun AlmanacDirectionRow(list: List<String>, star: String, roleName: String) {
    // The spoken description joins the seal names with 、, then adds 神, the star and the role text,
    // so the seals and the texts are read as one item.
    Row(
        modifier = Modifier.semantics(mergeDescendants = true) {
            contentDescription = ChineseScript.display("${list.joinToString("、")}神，$star，$roleName")
        },
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // 诸神名各成一枚小方印，整组略作倾斜。
        Row(
            modifier = Modifier.rotate(-2f),
            horizontalArrangement = Arrangement.spacedBy(3.dp),
            verticalAlignment = Alignment.Top,
        ) {
            list.forEach { name ->
                Box(
                    modifier = Modifier
                        .size(24.dp)
                        .background(
                            color = BiographyStyle.vermilion.copy(alpha = 0.9f),
                            shape = ContinuousRoundedRectShape(4.dp),
                        ),
                    contentAlignment = Alignment.Center,
                ) { Text(name, color = SealCream, style = TodayType.serifFixed(12f, true)) }
            }
        }
        Column(verticalArrangement = Arrangement.spacedBy(2.dp), horizontalAlignment = Alignment.Start) {
            Text(
                star,
                color = BiographyStyle.ink,
                maxLines = 1,
                style = TodayType.serif(17f, true),
            )
            ShrinkText(
                roleName,
                style = TodayType.serifFixed(11f),
                color = BiographyStyle.ink3,
                minScale = 0.8f,
            )
        }
    }
}

// MARK: - origin drawer

@Composable
fun AlmanacOriginSheet(
    record: SeasonHuangliDayRecord,
    expanded: Boolean,
    onToggleStars: () -> Unit,
    onShow: (BiographyGloss) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Derives the pillars, day stem, weather line, shen lists and 百忌 clauses from the record up
    // front. The count in the toggle row below is computed from these lists even while the detail
    // stays folded.
    val day = record.ganZhi
    val pillars = AlmanacLexicon.pillars(day)
    val gan = AlmanacLexicon.dayStem(day) ?: ""
    // The weather lookup is skipped for an empty stem, which in turn omits the 日干 note.
    val weather = if (gan.isEmpty()) null else AlmanacLexicon.weather(gan)
    // 「无」只是占位，不计入条目
    val lucky = splitTerms(record.jiShenYiQuText).filter { it != "无" }
    val unlucky = splitTerms(record.xiongShenYiJiText).filter { it != "无" }
    val baiJi = AlmanacLexicon.baiJiClauses(record.pengZuBaiJi)

    // Notes keep a fixed order of 建除, 值神 and 日干. Each one is added only when its lookup returns a
    // value, so this list can be empty.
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

    // 纳音 and 值宿 are always added, with 节日 only for a non-empty holiday. That makes two or three
    // facts, so the two-column grid below has either one full row or a second row padded with one
    // spacer.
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
                            .plainClickable { onShow(BiographyGlossary.gloss(pillar.first) ?: pillarGloss(pillar.first, pillar.second)) }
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
                                style = TodayType.serif(20f).copy(fontWeight = FontWeight.Medium).copy(letterSpacing = 2.sp),
                                color = if (isDay) SealCream else BiographyStyle.ink,
                                maxLines = 1,
                                textAlign = TextAlign.Center,
                            )
                        }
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
            facts.chunked(2).forEach { pair ->
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    pair.forEach { fact ->
                        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                            AlmanacFactCell(fact.label, fact.value, fact.gloss, onShow)
                        }
                    }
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
                    style = TodayType.serif(13f).copy(fontWeight = FontWeight.Medium),
                    color = BiographyStyle.ink2,
                    maxLines = 1,
                )
                Box(modifier = Modifier.rotate(if (expanded) 180f else 0f)) {
                    SeasonSymbol(
                        name = "chevron.down",
                        color = BiographyStyle.ink3,
                        size = 10.dp,
                        weight = SeasonSymbolWeight.Semibold,
                    )
                }
                Box(Modifier.weight(1f))
                // The count covers 吉神, 凶神 and 百忌 after "无" has been removed, matching what the
                // folded detail lists.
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
                // The provider sets LocalFoldAnimate to true for the content inside FoldReveal
                // only while expanded is true.
                CompositionLocalProvider(LocalFoldAnimate provides true) {
                    FoldReveal {
                        almanacFoldDetails(lucky, unlucky, baiJi, onShow)
                    }
                }
            }
        }
    }
}

/**
 * Renders one origin note: a 56dp column with the term and its kind, with the explanation prose
 * taking the rest of the width.
 */
@Composable
internal fun AlmanacOriginNote(
    page: String,
    name: String,
    note: String,
    gloss: BiographyGloss?,
    onGloss: (BiographyGloss) -> Unit,
) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Only the left column is clickable. A null gloss falls back to AlmanacLexicon.gloss(name)
        // at tap time, not when the note is built.
        Column(
            Modifier
                .width(56.dp)
                .plainClickable {
                    Analytics.click("origin_note_show")
                    onGloss(gloss ?: AlmanacLexicon.gloss(name))
                },
            verticalArrangement = Arrangement.spacedBy(3.dp),
        ) {
            ShrinkText(name, TodayType.serif(17f).copy(fontStyle = FontStyle.Italic), BiographyStyle.ink, minScale = 0.8f)
            Text(page, color = BiographyStyle.ink3, style = TodayType.serifFixed(10.5f).copy(letterSpacing = 1.sp))
        }
        AlmanacProse(note, Modifier.weight(1f), size = 14f, color = BiographyStyle.ink)
    }
}

/**
 * Renders a labelled value. The underline and click handler appear only when a gloss exists, so an
 * unglossed value never looks tappable.
 */
@Composable
internal fun AlmanacFactCell(
    label: String,
    value: String,
    factGloss: BiographyGloss?,
    onGloss: (BiographyGloss) -> Unit,
) {
    Column(
        Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(
            label,
            color = BiographyStyle.ink3,
            style = TodayType.serifFixed(11f).copy(letterSpacing = 1.sp),
        )
        // An empty value shows an em dash, so the cell keeps its height.
        val shown = value.ifEmpty { "\u2014" }
        if (factGloss != null) {
            Text(
                shown,
                color = BiographyStyle.ink,
                style = TodayType.serif(14f).copy(textDecoration = TextDecoration.Underline),
                modifier = Modifier.plainClickable {
                    Analytics.click("fact_cell_show")
                    onGloss(factGloss)
                },
            )
        } else {
            Text(shown, color = BiographyStyle.ink, style = TodayType.serif(14f))
        }
    }
}

/** 出处行：10.5 号方体单行标签、顶对齐、宽 52，右侧内容占满余宽。 */
@Composable
internal fun AlmanacOriginRow(label: String, content: @Composable () -> Unit) {
    // The 6dp top padding on the label lines it up with the first line of larger content on the
    // right.
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            label,
            color = BiographyStyle.ink3,
            style = TodayType.serifFixed(10.5f).copy(letterSpacing = 0.6.sp),
            modifier = Modifier.width(52.dp).padding(top = 6.dp),
            softWrap = false,
            maxLines = 1,
        )
        Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) { content() }
    }
}

/** 彭祖百忌：14 号字，每句独立成行的词条。 */
@Composable
internal fun AlmanacBaiJiBlock(
    clauses: List<Pair<String, BiographyGloss>>,
    onShow: (BiographyGloss) -> Unit,
) = AlmanacOriginRow("彭祖百忌") {
    // 每条一短句成行——逐一展开，每句独立词条
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        // Each clause carries its own gloss, so every line opens its own explanation.
        clauses.forEach { (clause, gloss) ->
            AlmanacTermWord(clause, emphasized = false, onShow = onShow, size = 14f, gloss = gloss)
        }
    }
}

/**
 * 「看懂黄历」阅读弹层的词条辅助。
 */

// —— 关键词词典 ——

/**
 * 一个干支（年/月/日）的词条：先说这一柱是什么，再逐字点它的天干五行和地支生肖。
 *
 * [unit] 是「年」「月」「日」之一，决定开头那句怎么称呼这一柱、多久轮一个来回。
 */
fun pillarGloss(
    text: String,
    unit: String,
): BiographyGloss {
    // Reads the stem and branch as the first and second characters. A shorter text leaves them
    // empty, and the gloss then carries an empty quote and an element of "".
    val stem = text.getOrNull(0)?.toString().orEmpty()
    val branch = text.getOrNull(1)?.toString().orEmpty()
    val animal = AlmanacLexicon.ChongSha.branchToAnimal[branch].orEmpty()
    // The unit selects the opening phrase. Any value other than 日, 月 or 年 gets the generic
    // wording.
    val pillar =
        when (unit) {
            "日" -> "这一天的干支，黄历里最要紧的一柱：宜忌、冲煞、百忌都从它来"
            "月" -> "这个月的干支"
            "年" -> "这一年的干支"
            else -> "一组干支"
        }
    val animalTail = if (animal.isNotEmpty()) "对应生肖$animal" else ""
    // The cycle length follows from sixty combinations per unit: sixty days, sixty months (five
    // years), or sixty years. An unknown unit also falls to 六十年.
    val cycle = when (unit) {
        "日" -> "六十天"
        "月" -> "五年"
        else -> "六十年"
    }
    // Only a day pillar gets the extra line tying the scene's weather to its stem; the other units
    // pass null.
    val extra =
        when {
            unit == "日" -> "画里这一天的天气，就是日干「$stem」。"
            else -> null
        }
    // For example, text "甲子" with unit "日" gives the title "甲子日", a meaning that says 甲 belongs to
    // 木 and the cycle is 六十天, and the weather line as extra.
    val title = "${text}$unit"
    val meaning =
        "${pillar}。天干「$stem」五行属${
            stemElement(stem)
        }，地支「$branch」${animalTail}。六十甲子轮着排，${cycle}一个来回。"
    return BiographyGloss(title, meaning, extra)
}

/** 天干对应的五行；不是天干时返回空串。 */
fun stemElement(stem: String): String =
    when (stem) {
        "甲", "乙" -> "木"
        "丙", "丁" -> "火"
        "戊", "己" -> "土"
        "庚", "辛" -> "金"
        "壬", "癸" -> "水"
        else -> ""
    }
