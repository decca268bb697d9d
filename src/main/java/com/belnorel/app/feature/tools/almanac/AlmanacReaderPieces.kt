/*
 * Provides the pieces the almanac reader lays out: the top bar, the ink scene with its date block,
 * the solar-term strip and caption, the stack of day sheets, the loading and unavailable bodies,
 * the tail actions and the folded star lists. They hold no state of their own. Selection, gloss
 * and bookmark state arrive as values and callbacks. The two gloss builders compute a
 * BiographyGloss from the solar-term context of the selected date, and the caller decides whether
 * to open it. Each sheet's content comes from a builder that returns a composable lambda, which is
 * invoked inside AlmanacSheet.
 */
package com.belnorel.app.feature.tools.almanac

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.plainClickable
import com.belnorel.app.feature.biography.ui.BiographyGloss
import com.belnorel.app.feature.season.ScheduleMemoEntryContext
import com.belnorel.app.feature.season.SeasonAlmanac
import com.belnorel.app.feature.season.SeasonCal
import com.belnorel.app.feature.season.SeasonHuangliDayRecord
import com.belnorel.app.feature.season.SeasonRuntime
import com.belnorel.app.feature.season.SeasonSolarTermCalendar
import com.belnorel.app.feature.season.SeasonTabText
import com.belnorel.app.feature.season.SeasonViewModel
import com.belnorel.app.feature.season.almanac.AlmanacLexicon
import com.belnorel.app.feature.season.scene.SeasonPentadScene
import com.belnorel.app.feature.season.support.BiographyInlineLink
import com.belnorel.app.feature.season.support.BiographyWaitingLine
import com.belnorel.app.feature.tools.almanac.scene.BiographySceneModel
import com.belnorel.app.ink.InkTopBarBackButton
import com.belnorel.app.ink.InkTopBarCapsuleButton
import java.time.Instant
import androidx.compose.ui.unit.Dp

/**
 * Sunday comes first so the index is dayOfWeek.value % 7. java.time numbers Monday as 1 and Sunday
 * as 7, so Sunday maps to index 0 ("日") and Wednesday, value 3, maps to "三".
 */
private val weekdays = listOf("日", "一", "二", "三", "四", "五", "六")

/** "2026年12月16日 星期三". */
internal fun almanacFullDate(date: Instant): String =
    "${SeasonCal.year(date)}年${SeasonCal.month(date)}月${SeasonCal.day(date)}日 星期" +
        weekdays[date.atZone(SeasonCal.zone).dayOfWeek.value % 7]

/** Back (unless the page is a tab root), the title fading in with the scrim, 今天 and 月历. */
@Composable
internal fun AlmanacTopBar(
    step: Float,
    isTabRoot: Boolean,
    isToday: Boolean,
    onDismissClick: () -> Unit,
    onTurnClick: () -> Unit,
    onAlignClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier.fillMaxWidth().padding(horizontal = 16.dp).height(44.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // A tab root has no page to go back to, so it gets no back button.
        if (!isTabRoot) InkTopBarBackButton(onClick = onDismissClick, contentDescription = "返回")
        // The title's alpha is the scrim step, so the title is invisible at 0 and fully shown at
        // 1.
        Text(
            "翻看黄历",
            modifier = Modifier.weight(1f).graphicsLayer { alpha = step },
            style = TodayType.serif(16f, true),
            color = BiographyStyle.ink,
            maxLines = 1,
        )
        // 今天 is offered only when the page is on another day.
        if (!isToday) InkTopBarCapsuleButton(text = "今天", onClick = onTurnClick)
        InkTopBarCapsuleButton(text = "月历", onClick = onAlignClick)
    }
}

/** The ink scene over the day; [content] (the date block) sits on it. */
@Suppress("UNUSED_PARAMETER")
@Composable
internal fun AlmanacSceneBlock(
    screenWidth: Float,
    sceneH: Float,
    pullDp: () -> Float,
    sceneModel: BiographySceneModel,
    isBright: Boolean,
    weather: AlmanacLexicon.StemWeather?,
    lunarDay: Int?,
    content: @Composable () -> Unit,
) {
    // Clamped to the 24 solar terms, indices 0 through 23, before it is used as a term index.
    val termIndex = sceneModel.inkTermIndex.coerceIn(0, 23)
    Box(
        Modifier.fillMaxWidth().height(Dp(sceneH)),
    ) {
        // The scene is drawn at day index 1 of the term. Bright days use the earlier phase, 0.45,
        // and all other days use 0.8.
        SeasonPentadScene(
            spec = SeasonAlmanac.pentad(termIndex, 1).scene,
            termIndex = termIndex,
            dayIndex = 1,
            w = Dp(screenWidth),
            h = Dp(sceneH),
            dayPhase = if (isBright) 0.45 else 0.8,
        )
        // The date block is pinned to the bottom-left corner of the scene.
        Column(Modifier.align(Alignment.BottomStart).padding(24.dp)) { content() }
    }
}

/** Date, weekday, lunar day, the day's tags and the stem's weather line. */
@Composable
internal fun AlmanacDateBlock(
    selectedDate: Instant,
    now: Instant,
    record: SeasonHuangliDayRecord,
    tags: List<String>,
    lunarText: String,
    weather: AlmanacLexicon.StemWeather,
) {
    // The signed day count between now and the selected date, used for the "until" text in the
    // second line.
    val diff = SeasonTabText.dayDiff(now, selectedDate)
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(
            "${SeasonCal.month(selectedDate)}月${SeasonCal.day(selectedDate)}日",
            style = TodayType.serif(30f, true),
            color = BiographyStyle.ink,
        )
        // Empty parts are dropped before joining, so a missing week or until text leaves no stray
        // " · ". The record's lunar date falls back to lunarText when it is empty.
        Text(
            listOf(record.week, record.lunarDate.ifEmpty { lunarText }, SeasonTabText.until(diff))
                .filter { it.isNotEmpty() }.joinToString(" · "),
            style = TodayType.serifFixed(13f),
            color = BiographyStyle.ink2,
        )
        if (tags.isNotEmpty()) Text(tags.joinToString(" "), style = TodayType.serifFixed(12f), color = BiographyStyle.vermilion)
        Text("${weather.stem}${weather.element} · ${weather.line}", style = TodayType.serif(12.5f), color = BiographyStyle.ink2)
    }
}

/** The terms around the day; tapping one explains where the day stands in it. */
@Suppress("UNUSED_PARAMETER")
@Composable
internal fun AlmanacTermStrip(
    date: Instant,
    now: Instant,
    isPast: Boolean,
    record: SeasonHuangliDayRecord?,
    errandModel: AlmanacErrandModel,
    viewModel: SeasonViewModel,
    reduceMotion: Boolean,
    onSelect: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Fetches at least six term spans around the date. focus is the span that contains the date,
    // and a cell is highlighted when its start matches focus's start.
    val spans = AlmanacTerms.strip(date, now, minCount = 6)
    val focus = AlmanacTerms.span(date)
    LazyRow(
        modifier.fillMaxWidth(),
        contentPadding = PaddingValues(horizontal = 24.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Every cell calls the same onSelect and does not pass its span.
        items(spans) { span ->
            val selected = span.start == focus.start
            Column(
                Modifier.width(76.dp)
                    .background(
                        if (selected) BiographyStyle.vermilion.copy(alpha = 0.1f) else BiographyStyle.paper,
                        ContinuousRoundedRectShape(10.dp),
                    )
                    .plainClickable(onClick = onSelect)
                    .padding(8.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                Text(span.name, style = TodayType.serif(15f, selected), color = BiographyStyle.ink)
                Text(AlmanacTerms.range(span), style = TodayType.serifFixed(10f), color = BiographyStyle.ink3, maxLines = 1)
            }
        }
    }
}

/** The gloss for the strip: which term the day is in and which day of it. */
@Suppress("UNUSED_PARAMETER")
internal fun almanacTermGloss(selectedDate: Instant, viewModel: SeasonViewModel, pageEdge: androidx.compose.runtime.MutableIntState): BiographyGloss {
    // dayInTerm is zero-based, so it is shown plus one. The first day of a term has dayInTerm 0
    // and reads as 第1天 of totalDaysInTerm.
    val ctx = SeasonSolarTermCalendar.shared.context(selectedDate)
    return BiographyGloss(
        ctx.term.termName,
        "${ctx.dateRange}，这一天是${ctx.term.termName}的第${ctx.dayInTerm + 1}天，共${ctx.totalDaysInTerm}天。",
    )
}

/** One line under the strip naming the day's term and 候. */
@Composable
internal fun AlmanacTermCaption(selectedDate: Instant, isToday: Boolean, onSelect: () -> Unit, modifier: Modifier = Modifier) {
    // The wording is 今天 when the day is today and 这天 otherwise, followed by the term, the 候 label
    // and the phase.
    val ctx = SeasonSolarTermCalendar.shared.context(selectedDate)
    Text(
        "${if (isToday) "今天" else "这天"}在${ctx.term.termName}${ctx.houLabel} · ${ctx.phaseName}",
        modifier = modifier.plainClickable(onClick = onSelect),
        style = TodayType.serif(13f),
        color = BiographyStyle.ink2,
    )
}

/** The gloss for the caption: the 候's pentad line. */
@Suppress("UNUSED_PARAMETER")
internal fun almanacTermCaptionGloss(selectedDate: Instant, viewModel: SeasonViewModel, pageEdge: androidx.compose.runtime.MutableIntState): BiographyGloss {
    val ctx = SeasonSolarTermCalendar.shared.context(selectedDate)
    // The pentad is looked up by the term's raw value and the 候 index, and its name and plain line
    // form the gloss.
    val pentad = SeasonAlmanac.pentad(ctx.term.rawValue, ctx.houIndex)
    return BiographyGloss(pentad.name, pentad.plain)
}

/** Links to the season lifestyle, the kept dates and the family archive. */
@Composable
internal fun AlmanacBookmarkStrip(
    onOpenLifestyle: () -> Unit,
    onOpenRecords: () -> Unit,
    onOpenDrafts: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        BiographyInlineLink("节气生活", onOpenLifestyle)
        BiographyInlineLink("择期备忘", onOpenRecords)
        BiographyInlineLink("家庭图谱", onOpenDrafts)
    }
}

/** The day's sheets: 宜忌, hours, directions, family and origin. */
@Suppress("UNUSED_PARAMETER")
@Composable
internal fun AlmanacPaper(
    record: SeasonHuangliDayRecord,
    screenWidth: Float,
    isPast: Boolean,
    isToday: Boolean,
    selectedDate: Instant,
    profile: HomeProfile,
    errandModel: AlmanacErrandModel,
    viewModel: SeasonViewModel,
    jianChu: AlmanacLexicon.JianChu?,
    zhiShen: AlmanacLexicon.ZhiShen?,
    isBright: Boolean,
    inkTermIndex: Int,
    selectedHour: Int,
    onSelectHour: (Int) -> Unit,
    showsStars: Boolean,
    onToggleShowsStars: () -> Unit,
    onOpenGloss: (BiographyGloss?) -> Unit,
    onTurnToDate: (Instant) -> Unit,
    onOpenScheduleMemo: (ScheduleMemoEntryContext) -> Unit,
    onOpenCompass: () -> Unit,
    onCreateProfile: () -> Unit,
) {
    Column(Modifier.padding(horizontal = 14.dp, vertical = 12.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        // listOfNotNull drops the 建除 or 值神 line when that lexicon entry is missing, and leaves no
        // empty row in its place.
        listOfNotNull(jianChu?.let { "${it.name}日 · ${it.headline}" }, zhiShen?.let { "${it.name} · ${it.headline}${it.plain}" })
            .forEach { Text(it, modifier = Modifier.padding(horizontal = 10.dp), style = TodayType.serif(13f), color = BiographyStyle.ink2) }
        // Each builder returns a composable lambda, and the trailing () invokes it inside the
        // sheet's content.
        AlmanacSheet { almanacPaperDoSheetContent(record, onOpenGloss)() }
        AlmanacSheet { almanacPaperHoursSheetContent(record, isToday, selectedHour, onSelectHour, onOpenGloss)() }
        AlmanacSheet { almanacPaperDirectionSheetContent(record, onOpenCompass)() }
        AlmanacSheet { almanacPaperFamilySheetContent(record, profile, inkTermIndex, onOpenGloss, onCreateProfile)() }
        AlmanacSheet { almanacPaperOriginSheetContent(record, showsStars, onToggleShowsStars, onOpenGloss)() }
    }
}

/** Shown while the day's record loads. */
@Suppress("UNUSED_PARAMETER")
@Composable
internal fun AlmanacLoadingBody(reduceMotion: Boolean) {
    // The line is the same whether or not motion is reduced.
    BiographyWaitingLine("正在翻这一天的历书", Modifier.padding(24.dp))
}

/** The day's record could not be had: the reason, a retry and the way back to today. */
@Composable
internal fun AlmanacUnavailableBody(viewModel: SeasonViewModel, onRetry: () -> Unit) {
    Column(Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Shows the view model's error message when there is one, and a generic line otherwise.
        Text(
            viewModel.selectedHuangliDayErrorMessage ?: "这一天的历书暂时翻不到。",
            style = TodayType.serif(13.5f),
            color = BiographyStyle.ink3,
        )
        // The click is recorded before the retry starts.
        BiographyInlineLink("再试一次", {
            SeasonRuntime.clickSink("almanac_unavailable_retry")
            viewModel.retrySelectedHuangliDay()
        })
        // The second link runs onRetry under the label 翻回今天, and the caller decides what it does.
        BiographyInlineLink("翻回今天", onRetry)
    }
}

/** Under the page: keep this day, or note it in the schedule memo. */
@Suppress("UNUSED_PARAMETER")
@Composable
internal fun AlmanacTail(
    record: SeasonHuangliDayRecord?,
    isToday: Boolean,
    date: Instant,
    now: Instant,
    profile: HomeProfile,
    isBookmarked: Boolean,
    onToggleBookmark: () -> Unit,
    onOpenScheduleMemo: (ScheduleMemoEntryContext) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier.padding(top = 20.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Both the label and the seal's selected look follow isBookmarked. The toggle itself is
        // left to onToggleBookmark.
        AlmanacSealButton(if (isBookmarked) "已记住这一天" else "记住这一天", onToggleBookmark, selected = isBookmarked)
        // The memo entry is built from this page's date, and the full date with its weekday is
        // shown as the subtitle.
        AlmanacLinkRow("记到择期备忘", { onOpenScheduleMemo(ScheduleMemoEntryContext.directMemo(date)) }, subtitle = almanacFullDate(date))
    }
}

/** The folded part of the origin sheet: the lucky and unlucky stars, then 彭祖百忌. */
@Composable
internal fun almanacFoldDetails(
    lucky: List<String>,
    unlucky: List<String>,
    baiJi: List<Pair<String, BiographyGloss>>,
    onShow: (BiographyGloss) -> Unit,
) {
    // Each section appears only when its list is non-empty, so a day with no stars and no 百忌 lines
    // renders an empty column. Unlucky stars use the soft style.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (lucky.isNotEmpty()) AlmanacOriginRow("吉神宜趋") { AlmanacDoItemsRow(lucky, onShow) }
        if (unlucky.isNotEmpty()) AlmanacOriginRow("凶神宜忌") { AlmanacDoItemsRow(unlucky, onShow, soft = true) }
        if (baiJi.isNotEmpty()) AlmanacBaiJiBlock(baiJi, onShow)
    }
}
