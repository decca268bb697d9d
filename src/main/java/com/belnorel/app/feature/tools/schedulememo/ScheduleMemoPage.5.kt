package com.belnorel.app.feature.tools.schedulememo

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.api.TodayCopy
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.SwiftUIAnimation
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.profile.deps.BiographySealButton

/**
 * f is the full available width; the heading gets f minus 48dp because its 24dp horizontal padding
 * is taken on both sides.
 */
@Composable
internal fun Paper(ctx: ScheduleMemoPageContext, book: SchedulePickBook?, f: Dp) {
    val vm = ctx.vm
    val copy = vm.copy
    // ── 标题 ───────────────────────────────────────
    Heading(ctx, book, f - 48.dp, Modifier.padding(horizontal = 24.dp).padding(top = 10.dp))

    // Sheets fade in with the frost effect only when the page did not start from cached data;
    // cached results appear at once.
    val frost = !vm.startedFromCache
    // While loading, the existing days sheet stays visible but is dimmed to 45% opacity rather
    // than removed.
    val loading = vm.phase == ScheduleMemoViewModel.Phase.Loading
    Column(
        Modifier.padding(horizontal = 14.dp).padding(top = 26.dp)
            .animateContentSize(SwiftUIAnimation.spring(0.42f, 0.88f)),
        verticalArrangement = Arrangement.spacedBy(18.dp),
    ) {
        ScheduleSheet(Modifier.then(Modifier.scheduleAnchor(ctx.controller, "ask"))) {
            AskSheetBlock(ctx, vm.catalog)
        } // 想问什么（事件选择）
        // Both branches keep the same sheet order (ask, days, settle, notes, why), so swapping
        // placeholders for results only resizes in place under animateContentSize.
        if (book != null) {
            ScheduleSheet {
                Column(
                    Modifier.alpha(if (loading) 0.45f else 1f).scheduleFrostIn(frost),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                ) { DaysSheet(ctx, book) }
            }
            if (vm.settle != null) FoldReveal(true) {
                ScheduleSheet(Modifier.then(Modifier.scheduleAnchor(ctx.controller, "settle"))) { ctx.SettleSheetContent() }
            }
            // Notes are shown only for a real profile, never in preview.
            if (!ctx.profile.isPreview) {
                ScheduleSheet {
                    Column(
                        Modifier.scheduleFrostIn(frost),
                        verticalArrangement = Arrangement.spacedBy(14.dp),
                    ) { NotesSheet(ctx) }
                }
            }
            ScheduleSheet { WhySheet(ctx, book) } // 为什么是这几天
        } else {
            // 还没有结果时用占位 Sheet
            ScheduleSheet { DaysPlaceholder(ctx) }
            // The "settle" anchor key also appears in the other branch, but only one branch
            // renders, so it stays unique.
            if (vm.settle != null) FoldReveal(true) {
                ScheduleSheet(Modifier.then(Modifier.scheduleAnchor(ctx.controller, "settle"))) { ctx.SettleSheetContent() }
            }
            if (!ctx.profile.isPreview) ScheduleSheet { NotesPlaceholder(ctx) }
            ScheduleSheet { Kicker(copy.t("secWhy", "为什么是这几天"), 4) }
        }
    }

    // 预览提示
    if (ctx.profile.isPreview) {
        Column(
            Modifier.padding(horizontal = 24.dp).padding(top = 28.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(
                copy.t("sampleNote", "现在是通用择日，只看历书。建一份自己的档案，挑日子就会加上你的八字，也会避开冲你属相的日子。"),
                color = BiographyStyle.ink2, style = TodayType.serif(13f).withLineSpacing(3f),
            )
            BiographySealButton(
                title = copy.t("btnCreate", "建一份自己的档案"), symbol = "plus",
            ) { Analytics.click("paper_create_profile"); ctx.onCreateProfile() }
        }
    }
}
