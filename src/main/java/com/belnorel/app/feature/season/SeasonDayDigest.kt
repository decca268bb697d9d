/*
 * Renders the digest for a selected day in Compose: up to three day marks, then a body chosen by
 * the almanac availability state, then a link to the full almanac page. With a record, the yi and
 * ji lists are split into a verdict and at most six plain words each, good hours come from the
 * record's hour slots, and the clash block checks family zodiacs against the clashed animal.
 * Loading shows a shimmering skeleton. The offline and failed states show a message and a link
 * that logs its click through SeasonRuntime.clickSink before calling the handler. The injectable
 * `now` supplier only reaches the good-hours calculation.
 */
package com.belnorel.app.feature.season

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
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.season.almanac.AlmanacDayDigest
import com.belnorel.app.feature.season.almanac.AlmanacDayToneGlyph
import com.belnorel.app.feature.season.almanac.AlmanacLexicon
import com.belnorel.app.feature.season.almanac.AlmanacClashLink
import com.belnorel.app.feature.season.almanac.AlmanacClashSeal
import com.belnorel.app.feature.season.almanac.AlmanacSkeletonBar
import com.belnorel.app.feature.season.almanac.almanacShimmer
import com.belnorel.app.feature.season.support.BiographyCinnabarLink
import com.belnorel.app.feature.season.support.BiographyFlow
import com.belnorel.app.feature.season.support.BiographyGentle
import com.belnorel.app.feature.season.support.BiographyInlineLink
import com.belnorel.app.feature.season.support.BiographyJudgeCard
import com.belnorel.app.feature.season.support.BiographyWaitingLine
import com.belnorel.app.feature.season.support.SeasonSymbol
import com.belnorel.app.feature.season.support.SeasonSymbolWeight
import com.belnorel.app.feature.season.support.ShrinkText
import java.time.Instant

// 选中日的当天简报：当日标记（最多三条）、历书的宜慎与冲煞，按历书的可用状态切换
// 加载、离线、失败三种说明；底部是翻开整页黄历的链接。
@Composable
fun SeasonDayDigest(
    isToday: Boolean,
    marks: List<SeasonNode>,
    availability: SeasonDigestAvailability,
    family: List<SeasonFamilyMember>,
    onOpenAlmanac: () -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
    reconnect: SeasonReconnect? = null,
    now: () -> Instant = { Instant.now() },
) {
    // dayWord is passed into every sentence below, so wording follows the selected day; with
    // isToday false, the empty-record fallback reads "这天没有特别点出来的事。".
    val dayWord = if (isToday) "今天" else "这天"
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // An empty marks block would still be a child of this spacedBy column and add an 8dp gap,
        // so it is skipped entirely.
        if (marks.isNotEmpty()) DigestMarksBlock(marks = marks)
        when (availability) {
            SeasonDigestAvailability.Loading -> DigestLoadingBody()
            is SeasonDigestAvailability.Record ->
                DigestRecordBody(availability.record, isToday, dayWord, family, now)
            // The message depends on reconnect.awaitingAfterDeletion; a null reconnect gets the
            // generic offline text and no link.
            SeasonDigestAvailability.Offline -> Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(
                    if (reconnect?.awaitingAfterDeletion == true) "账号与数据已删除，建立新的本机资料后才能翻看这天的历书。"
                    else "这台设备还没连上历书，先看日子和节日。",
                    color = BiographyStyle.ink3,
                    style = TodayType.serif(12.5f),
                )
                // The link appears only when a reconnect is supplied; its label follows the same
                // deletion flag as the message, and the click is logged before onReconnect runs.
                reconnect?.let {
                    BiographyInlineLink(if (it.awaitingAfterDeletion) "建立新的本机资料" else "再试一次",
                        { SeasonRuntime.clickSink("availability_reconnect"); it.onReconnect() })
                }
            }
            // The failed state offers a retry that logs "availability_retry" and then calls
            // onRetry.
            SeasonDigestAvailability.Failed -> Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("这一天的历书没取到。", color = BiographyStyle.ink3, style = TodayType.serif(12.5f))
                BiographyInlineLink("再试一次", { SeasonRuntime.clickSink("availability_retry"); onRetry() })
            }
        }
        // This link sits outside the when, so it shows in every availability state, including
        // loading and failed.
        BiographyCinnabarLink("翻开这天整页", "宜忌、时辰、冲煞，都在整页里", "book", onOpenAlmanac,
            accessibilityHint = "翻看黄历")
    }
}

// 当日标记：最多三条，字标 + 标题 + 副题；个人标记用朱色。
@Composable
private fun DigestMarksBlock(marks: List<SeasonNode>) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Marks beyond the third are dropped; personal marks turn both the glyph and the title
        // vermilion.
        for (n in marks.take(3)) Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The glyph box offers a custom alignment line at 82% of its measured height, which
            // the row matches against the text baselines; a box measured at 20 px aligns at 16 px.
            Box(Modifier.width(14.dp).alignBy { (it.measuredHeight * 0.82f).toInt() },
                contentAlignment = Alignment.Center) {
                SeasonSymbol(n.glyph,
                    if (n.isPersonal) BiographyStyle.vermilion else BiographyStyle.ink3,
                    11.dp, weight = SeasonSymbolWeight.Medium)
            }
            Text(n.title, modifier = Modifier.alignByBaseline(),
                color = if (n.isPersonal) BiographyStyle.vermilion else BiographyStyle.ink,
                style = TodayType.serif(14f, true))
            ShrinkText(n.subtitle, TodayType.serif(12.5f), BiographyStyle.ink2,
                Modifier.alignByBaseline())
        }
    }
}

/**
 * All values are derived up front from the one record, and each section below is emitted only when
 * it has content.
 */
@Composable
private fun DigestRecordBody(
    record: SeasonHuangliDayRecord,
    isToday: Boolean,
    dayWord: String,
    family: List<SeasonFamilyMember>,
    now: () -> Instant,
) {
    val yi = record.yiItems
    val ji = record.jiItems
    // Lexicon lookups can return null for unknown codes, which hides that part of the tone row.
    // yellow is tri-state: null hides the badge, true means a bright day, false a dark one.
    val jianChu = AlmanacLexicon.jianChu(record.jianChu)?.headline
    val yellow = AlmanacLexicon.zhiShen(record.zhiShen)?.let { it.isBright }
    val verdict = AlmanacDayDigest.verdict(yi, ji)
    // Verdict words are removed so they are not repeated in the word rows, then capped; nine yi
    // items with one verdict word leave eight, of which six show.
    val yiWords = yi.filterNot(AlmanacDayDigest::isVerdict).take(6)
    val jiWords = ji.filterNot(AlmanacDayDigest::isVerdict).take(6)
    val hours = goodHours(record, isToday, now)
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        if (jianChu != null || yellow != null) ToneRow(jianChu, yellow)
        if (verdict != null) BiographyJudgeCard(verdict.headline, basis = verdict.basis(dayWord))
        if (yiWords.isNotEmpty()) DoRow("宜", soft = false, items = yiWords)
        // The divider appears only between two non-empty rows.
        if (yiWords.isNotEmpty() && jiWords.isNotEmpty()) FadeRule()
        if (jiWords.isNotEmpty()) DoRow("慎", soft = true, items = jiWords)
        // The fallback line shows only when there are no words and no verdict; hours and clash
        // still render after it.
        if (yiWords.isEmpty() && jiWords.isEmpty() && verdict == null) Text(
            "${dayWord}没有特别点出来的事。",
            color = BiographyStyle.ink3,
            style = TodayType.serif(13f),
        )
        if (hours != null) HoursLine(hours)
        // ClashBlock is always called and decides for itself whether to draw anything.
        ClashBlock(record, dayWord, family)
    }
}

@Composable
private fun ToneRow(jianChu: String?, yellow: Boolean?) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With fill = false the headline takes only the width it needs, up to its share, while the
        // weighted Spacer pushes the badge to the row's end.
        if (jianChu != null) ShrinkText(jianChu, TodayType.serif(17f, true), BiographyStyle.ink,
            Modifier.weight(1f, fill = false))
        Spacer(Modifier.weight(1f))
        if (yellow != null) Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AlmanacDayToneGlyph(isDay = yellow, modifier = Modifier.size(18.dp))
            // The badge label is held to a single unwrapped line so it never breaks beside the
            // headline.
            Text(if (yellow) "黄道日" else "黑道日", color = BiographyStyle.ink2, softWrap = false, maxLines = 1,
                style = TodayType.serifFixed(12f))
        }
    }
}

// 宜/慎：细线方框里一个字标，右侧词汇流式排开，每个词单行、不换行。
@Composable
private fun DoRow(label: String, soft: Boolean, items: List<String>) {
    // The soft (慎) row uses ink tones; the other row uses vermilion, with its border at 75% alpha.
    val lineColor = if (soft) BiographyStyle.ink3 else BiographyStyle.vermilion.copy(alpha = 0.75f)
    val textColor = if (soft) BiographyStyle.ink2 else BiographyStyle.vermilion
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Box(
            Modifier
                .padding(top = 3.dp)
                .size(18.dp)
                .border(0.8.dp, lineColor, ContinuousRoundedRectShape(4.dp)),
            contentAlignment = Alignment.Center,
        ) {
            Text(label, color = textColor, style = TodayType.serifFixed(11f, true))
        }
        BiographyFlow(
            modifier = Modifier.weight(1f),
            spacing = 16.dp,
            lineSpacing = 6.dp,
        ) {
            // Words never wrap internally, so a word that does not fit moves whole to the next
            // flow line.
            for (item in items) Text(item, color = if (soft) BiographyStyle.ink2 else BiographyStyle.ink,
                softWrap = false, maxLines = 1, style = TodayType.serif(14.5f))
        }
    }
}

@Composable
private fun FadeRule() {
    // A hairline whose gradient fades from transparent at both ends to 16% ink in the middle.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(0.7.dp)
            .background(Brush.horizontalGradient(listOf(
                Color.Transparent, BiographyStyle.ink.copy(alpha = 0.16f), Color.Transparent)))
    )
}

// 吉时：没有时辰数据时不显示；只有今天才带上当前时辰。
private fun goodHours(
    r: SeasonHuangliDayRecord,
    isToday: Boolean,
    now: () -> Instant,
): AlmanacDayDigest.GoodHours? {
    // Null or empty slots return null, which leaves out HoursLine entirely.
    val hourSlots = r.hourSlots
    if (hourSlots.isNullOrEmpty()) return null
    val slots = hourSlots.map { AlmanacDayDigest.HourSlot(it.slotIndex, it.branchDisplay, it.isJi) }
    // The current hour is passed only for today; other days pass null, so the result cannot depend
    // on the clock.
    return AlmanacDayDigest.goodHours(slots, if (isToday) SeasonCal.hour(now.invoke()) else null)
}

@Composable
private fun HoursLine(hours: AlmanacDayDigest.GoodHours) {
    // The Now variant is drawn in the emphasised serif and darker ink.
    val now = hours is AlmanacDayDigest.GoodHours.Now
    ShrinkText(
        hours.text,
        TodayType.serif(13f, now),
        if (now) BiographyStyle.ink else BiographyStyle.ink2,
        Modifier.fillMaxWidth(),
    )
}

// 冲煞：日支与所冲地支两枚印章并排，旁注"冲某"与煞向；生肖相冲的家人另起一段温和提示。
@Composable
private fun ClashBlock(record: SeasonHuangliDayRecord, dayWord: String, family: List<SeasonFamilyMember>) {
    // An unresolved chongSha returns before anything is emitted, so the whole block disappears.
    val chong = AlmanacLexicon.chongSha(record.chongSha) ?: return
    // An unparsable ganZhi becomes "", which makes hasSha false below.
    val day = AlmanacLexicon.dayBranch(record.ganZhi) ?: ""
    val dayAnimal = AlmanacLexicon.ChongSha.branchToAnimal[day] ?: ""
    // The two-seal pair needs the day branch, the clashed branch and the day animal; if any is
    // empty, only a single seal with the clashed animal is shown.
    val hasSha = day.isNotEmpty() && chong.branch.isNotEmpty() && dayAnimal.isNotEmpty()
    // Matching uses contains, so any zodiac string that includes the animal counts; names keep
    // family order, duplicates included.
    val clashing = family.filter { it.zodiac.contains(chong.animal) }.map(SeasonFamilyMember::name)
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (hasSha) Row(
                modifier = Modifier.semantics(mergeDescendants = true) {
                    // Merged semantics make the two seals and the link read as one sentence
                    // instead of separate pieces.
                    contentDescription =
                        ChineseScript.display("${day}${dayAnimal}冲${chong.branch}${chong.animal}")
                },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AlmanacClashSeal(day, dayAnimal, active = false, compact = true)
                AlmanacClashLink(active = true)
                AlmanacClashSeal(chong.branch, chong.animal, active = true, compact = true)
            }
            else AlmanacClashSeal(chong.animal, "", active = true, compact = true)
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(3.dp),
            ) {
                Text(
                    "${dayWord}冲${chong.animal}",
                    color = BiographyStyle.ink,
                    style = TodayType.serif(15f, true),
                )
                // The sha direction line is omitted when the direction is empty.
                if (chong.direction.isNotEmpty()) {
                    Text("煞${chong.direction}", color = BiographyStyle.ink2, style = TodayType.serif(12.5f))
                }
            }
        }
        // The gentle family note appears only when at least one member matched.
        if (clashing.isNotEmpty()) BiographyGentle {
            Text(
                AlmanacDayDigest.chongFamilyLine(clashing, chong.animal, dayWord),
                color = BiographyStyle.ink,
                style = TodayType.serif(12.5f).withLineSpacing(3f),
            )
        }
    }
}

// 装载骨架：一条标题条、两行灰线，外层由 almanacShimmer 扫过。
@Composable
private fun DigestLoadingBody() {
    // Merging descendants gives the skeleton a single spoken description instead of exposing each
    // bar.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .semantics(mergeDescendants = true) { contentDescription = ChineseScript.display("正在翻这一天的历书") },
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        BiographyWaitingLine("元气在翻这一天")
        // The shimmer covers only the skeleton bars, not the waiting line above them.
        Column(
            modifier = Modifier.fillMaxWidth().almanacShimmer(true),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            AlmanacSkeletonBar(168.dp, 18.dp)
            // Widths are in dp; the bars stand in for word rows, four above the hairline and three
            // below.
            SkeletonRow(listOf(46, 58, 40, 64))
            Box(Modifier.fillMaxWidth().height(0.7.dp).background(BiographyStyle.hair))
            SkeletonRow(listOf(48, 56, 42))
        }
    }
}

@Composable
private fun SkeletonRow(widths: List<Int>) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // An 18dp square with a 4dp corner, the same size and shape as DoRow's label box, so the
        // layout keeps its place while loading.
        Box(
            Modifier
                .size(18.dp)
                .background(BiographyStyle.ink.copy(alpha = 0.08f), ContinuousRoundedRectShape(4.dp)),
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top,
        ) { for (width in widths) AlmanacSkeletonBar(width.dp, 14.dp) }
    }
}
