package com.belnorel.app.feature.tools.schedulememo

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.pressable
import com.belnorel.app.feature.season.support.ShrinkText
import com.belnorel.app.shared.SFSymbolIcon

@Composable
internal fun SampleInvite(c: ScheduleMemoPageContext, modifier: Modifier) {
    val shape = ContinuousRoundedRectShape(12.dp)
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 44.dp)
            .background(BiographyStyle.vermilionSoft, shape)
            .border(0.7.dp, BiographyStyle.vermilion.copy(alpha = 0.18f), shape)
            .semantics { contentDescription = ChineseScript.display("现在是通用择日，只看历书；建一份自己的档案，会加上你的八字") }
            .pressable {
                Analytics.click("sample_invite_create_profile")
                c.onCreateProfile()
            }
            .padding(horizontal = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ShrinkText(
            "现在只看历书；建档后加上你的八字",
            TodayType.serif(13f), BiographyStyle.ink2,
            modifier = Modifier.weight(1f), minScale = 0.85f,
        )
        Text("建档", color = BiographyStyle.vermilion, style = TodayType.serif(13f, bold = true))
        SFSymbolIcon("chevron.right", size = 10.dp, color = BiographyStyle.vermilion, weight = FontWeight.Bold)
    }
}

@Composable
internal fun AnswerBlock(c: ScheduleMemoPageContext, book: SchedulePickBook?, visible: Float) {
    val vm = c.vm
    // Without a book, a placeholder is shown but the reveal progress still runs.
    if (book == null) {
        ScheduleAnswerView(
            key = "placeholder",
            title = "",
            fit = true, conf = null, runnerUp = null, clear = null,
            loading = false,
            placeholder = true,
            revealProgress = visible,
        )
        return
    }
    // With no event this is an empty string, and the title then begins with "，".
    val verb = vm.event?.verb ?: vm.event?.name.orEmpty()
    val key = ScheduleMemoPageLogic.answerKey(book)
    val loading = vm.phase == ScheduleMemoViewModel.Phase.Loading
    // The day flagged isFirst wins; otherwise the first listed day is used. An empty days list
    // leaves best null and drops to the headline fallback below.
    val best = book.days.firstOrNull { it.isFirst } ?: book.days.firstOrNull()
    if (best != null) {
        // Only the first two hours are shown.
        val hours = best.hours.take(2).joinToString("、") { it.label }
        // Empty parts are dropped before joining with "；". If both the edge and the hours are
        // empty, the tags are shown instead. With no edge and hours "子、丑", conf is "那天好时辰 子、丑".
        val conf = listOf(best.edge.orEmpty(), if (hours.isNotEmpty()) "那天好时辰 $hours" else "")
            .filter { it.isNotEmpty() }
            .joinToString("；")
            .ifEmpty { best.tags.joinToString(" · ") }
        // This filters by date, so any entry sharing best's date is excluded as well.
        val others = book.days.filter { it.date != best.date }
        // The seed is derived only from the answer key, so the same book picks the same phrasing.
        // The "shr 3" later gives the second pick different bits.
        val seed = ScheduleMemoPageLogic.fnv(key)
        val othersLine = if (others.isEmpty()) ScheduleMemoPageLogic.pick(listOf("只挑出这一天", "这段日子里只留下这一天", "就这一天站得住"), seed)
            else others.joinToString(" · ") { "${ScheduleMemoDates.shortDate(it.date)} ${it.weekday}" }
        val isPreview = c.profile.isPreview
        // Preview profiles have no 八字, so their lines mention only the almanac, not the user's
        // zodiac.
        val trustVariants = if (isPreview)
            listOf("往后四十五天，历书没有哪天把这件事写进忌里",
                "近一个半月，没有历书忌这件事的日子",
                "眼前这段日子，没有要特别躲开的")
        else
            listOf("近一个半月，没有冲你属相的日子",
                "往后四十五天，没有哪天冲着你",
                "眼前这段日子，没有要特别躲开的")
        val clear = if (book.avoid.isEmpty()) ScheduleMemoPageLogic.pick(trustVariants, seed shr 3)
                    else ScheduleMemoPageLogic.avoidSummary(book.avoid, verb)
        ScheduleAnswerView(
            key = key,
            title = "$verb，先看 ${ScheduleMemoDates.monthDay(best.date)} ${best.weekday}",
            fit = true, conf = conf, runnerUp = othersLine, clear = clear,
            loading = loading,
            noOtherGood = others.isEmpty(), allClear = book.avoid.isEmpty(),
            revealProgress = visible,
        )
        return
    }
    // No usable day: show the book's headline, or a fallback line.
    val timingOnly = book.headline ?: "前面这段路上，先把事说清楚，灯就亮了。"
    ScheduleAnswerView(
        key = key,
        title = timingOnly,
        fit = false, conf = null, runnerUp = null, clear = null,
        loading = loading,
        noOtherGood = false, allClear = false,
        revealProgress = visible,
    )
}
