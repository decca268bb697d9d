/*
 * Draws a timeline section with Jetpack Compose and keeps the data decisions in
 * HomeTimelineSectionLogic. ProfileTimelineSection holds the selected period in local state. On
 * each recomposition it rebuilds one HomeTimelineSectionInput from the activity view model and its
 * own parameters, and every later composable reads that same input. TimelineContent shows item
 * rows when the logic yields any items. Otherwise HomeTimelineSupplement chooses between a loading
 * line, a retry card and a grid of starter actions. Taps are logged with Analytics first and then
 * passed up as HomeTimelineDestination values, which the top composable maps onto the caller's
 * callbacks.
 */
package com.belnorel.app.feature.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.core.i18n.VerbatimText
import com.belnorel.app.design.AppTheme
import com.belnorel.app.design.pressable
import com.belnorel.app.design.plainClickable
import com.belnorel.app.feature.season.SeasonArchive
import com.belnorel.app.feature.today.model.HomeToolRoute
import com.belnorel.app.feature.today.wendao.WenDaoEpisode
import com.belnorel.app.ink.InkGlyph
import com.belnorel.app.ink.InkGlyphKind
import com.belnorel.app.shared.SFSymbolIcon
import java.time.ZoneId

/** The profile screen's timeline section. */
@Composable
fun ProfileTimelineSection(
    isExperience: Boolean,
    activityViewModel: HomeTimelineActivityViewModel,
    archive: SeasonArchive,
    accentColor: Color,
    highlightColor: Color,
    onOpenProfileArchive: () -> Unit,
    onOpenTool: (HomeToolRoute) -> Unit,
    onPlayPodcast: (WenDaoEpisode) -> Unit,
    modifier: Modifier = Modifier,
    activities: List<HomeTimelineActivity> = emptyList(),
    onOpenBiography: (() -> Unit)? = null,
    zoneId: ZoneId = ZoneId.systemDefault(),
) {
    // The period starts at Day and lives in plain remember, so it survives recomposition but not a
    // configuration change or the section leaving composition. The switcher's onSelect writes to
    // this state, which triggers the rebuild of input below.
    var period by remember { mutableStateOf(HomeTimelinePeriod.Day) }
    // The input is rebuilt on every recomposition, so titles, items and content state always
    // reflect the current period together with the view model's activities, loading flag and
    // source availability. The view model's activities and the extra activities parameter are
    // combined by HomeTimelineSectionLogic.allActivities rather than here.
    val input = HomeTimelineSectionInput(
        profileIsPreview = isExperience,
        period = period,
        allActivities = HomeTimelineSectionLogic.allActivities(activityViewModel.activities, activities),
        isLoading = activityViewModel.isLoading,
        hasUnavailableSources = activityViewModel.hasUnavailableSources,
        archive = archive,
        zone = zoneId,
    )
    // Turns the destinations that rows and starter cards emit into the caller's callbacks, so the
    // composables below never need the callbacks themselves.
    val onOpenDestination: (HomeTimelineDestination) -> Unit = { destination ->
        when (destination) {
            HomeTimelineDestination.ProfileArchive -> onOpenProfileArchive()
            // onOpenBiography returns Unit, so the elvis branch runs only when no biography
            // callback was supplied, and Biography then falls back to opening the profile archive.
            HomeTimelineDestination.Biography -> onOpenBiography?.invoke() ?: onOpenProfileArchive()
            is HomeTimelineDestination.Tool -> onOpenTool(destination.route)
            is HomeTimelineDestination.Podcast -> onPlayPodcast(destination.episode)
        }
    }
    Column(modifier = modifier.fillMaxWidth()) {
        TimelineHeader(isExperience)
        Spacer(modifier = Modifier.height(18.dp))
        // The selected period is passed down, and the lambda writes the user's choice back into
        // the period state above.
        HomeTimelinePeriodSwitcher(period, highlightColor, accentColor, onSelect = { period = it })
        Spacer(modifier = Modifier.height(16.dp))
        Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
            // Both the heading and the subheading come from the logic object using the same input,
            // so they change whenever the period or the loaded data changes.
            Text(text = HomeTimelineSectionLogic.periodTitle(input), color = AppTheme.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
            Text(text = HomeTimelineSectionLogic.periodSubtitle(input), color = AppTheme.textSecondary, fontSize = 11.sp)
        }
        Spacer(modifier = Modifier.height(18.dp))
        // The view model is passed along only so the empty-state path can call reload on it.
        TimelineContent(input, accentColor, highlightColor, activityViewModel, onOpen = onOpenDestination)
    }
}

@Composable
private fun TimelineHeader(isExperience: Boolean) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start, modifier = Modifier.fillMaxWidth()) {
        // The title is one of two fixed strings, chosen by isExperience, which is the same flag
        // the input carries as profileIsPreview.
        Text(text = if (isExperience) "体验时间线" else "我的时间线", color = AppTheme.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
        Text(text = "真实发生过的，都在这里慢慢留下", color = AppTheme.textSecondary, fontSize = 13.sp)
    }
}

@Composable
fun HomeTimelinePeriodSwitcher(
    period: HomeTimelinePeriod,
    accentColor: Color,
    highlightColor: Color,
    onSelect: (HomeTimelinePeriod) -> Unit,
) {
    // A width of 156dp is exactly three 40dp options plus two 18dp gaps.
    Row(modifier = Modifier.width(156.dp), horizontalArrangement = Arrangement.spacedBy(18.dp)) {
        // One tab is emitted per HomeTimelinePeriod entry, in declaration order. A tab counts as
        // selected only when it equals the current period.
        for (option in HomeTimelinePeriod.entries) {
            val selected = period == option
            // The accessibility label is the option's raw text with a fixed suffix, passed through
            // ChineseScript.display.
            Column(modifier = Modifier.width(40.dp).height(42.dp)
                .semantics { contentDescription = ChineseScript.display("${option.raw}时间线") }
                .plainClickable {
                    // The click is logged before onSelect runs, so it is recorded even if the
                    // caller ignores the selection.
                    Analytics.click("period_switcher_period")
                    onSelect(option)
                },
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The weighted box fills the 42dp column minus the 2dp underline, so the label is
                // centred in the remaining 40dp.
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
                    Text(text = option.raw, color = if (selected) accentColor else AppTheme.textSecondary,
                        fontSize = 13.sp, fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium)
                }
                // The underline is always laid out and only turns transparent when the option is
                // not selected. Because of this, labels do not shift when the selection changes.
                Box(modifier = Modifier.width(24.dp).height(2.dp)
                    .background(if (selected) highlightColor else Color.Transparent, RoundedCornerShape(1.dp)))
            }
        }
    }
}

@Composable
private fun TimelineContent(
    input: HomeTimelineSectionInput,
    accentColor: Color,
    highlightColor: Color,
    activityViewModel: HomeTimelineActivityViewModel,
    onOpen: (HomeTimelineDestination) -> Unit,
) {
    // Items are derived from the input on each composition. If the list is empty, control passes
    // to the supplement instead.
    val items = HomeTimelineSectionLogic.timelineItems(input)
    if (items.isNotEmpty()) {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
            Text(text = "最近留下的", color = AppTheme.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                for ((index, item) in items.withIndex()) {
                    // Only the final row gets isLast set to true, which drops its connector line
                    // and bottom padding. The tap closure captures that row's own destination.
                    HomeTimelineItemRow(item, accentColor, highlightColor, index == items.lastIndex) { onOpen(item.destination) }
                }
            }
            // The partial-sync notice appears only alongside a non-empty list. When the list is
            // empty, unavailable sources are handled by the supplement's content state instead.
            if (input.hasUnavailableSources) PartialUnavailableMessage()
        }
    } else {
        // Reload is wrapped in a lambda so that HomeTimelineSupplement depends on a callback
        // rather than on the view model.
        HomeTimelineSupplement(input, accentColor, highlightColor, onReload = { activityViewModel.reload() }, onOpen = onOpen)
    }
}

@Composable
fun HomeTimelineItemRow(
    item: HomeTimelineItem,
    accentColor: Color,
    highlightColor: Color,
    isLast: Boolean,
    onTap: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Column(modifier = Modifier.width(34.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // A completed item swaps the tinted accent circle for the success surface and success
            // icon colour. Otherwise the icon uses accentColor at 9% alpha.
            Box(
                modifier = Modifier.size(34.dp).background(
                    if (item.isCompleted) AppTheme.successSurface else accentColor.copy(alpha = 0.09f),
                    CircleShape,
                ),
                contentAlignment = Alignment.Center,
            ) {
                SFSymbolIcon(item.symbol, 14.dp, if (item.isCompleted) AppTheme.success else accentColor)
            }
            // The vertical connector below the icon is skipped for the last row, so the line never
            // runs past the final entry.
            if (!isLast) Box(modifier = Modifier.width(0.7.dp).heightIn(min = 78.dp).background(AppTheme.hairline.copy(alpha = 0.92f)))
        }
        // Padding is applied before pressable, so the 22dp gap between rows lies outside the
        // modifiers that pressable adds. The tap logs an Analytics event before calling onTap.
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, modifier = Modifier.weight(1f)
            .padding(bottom = if (isLast) 0.dp else 22.dp, top = 1.dp)
            .pressable { Analytics.click("home_timeline_item_row_tap"); onTap() }) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                // The weighted status text takes all the free width, which pushes the marker to
                // the row's trailing edge.
                Text(text = item.status, color = if (item.isCompleted) AppTheme.successText else highlightColor,
                    fontSize = 10.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                Text(text = item.marker, color = AppTheme.textTertiary, fontSize = 10.sp)
            }
            VerbatimText(text = item.title, color = AppTheme.textPrimary, fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = 6.dp))
            VerbatimText(text = item.detail, color = AppTheme.textSecondary, fontSize = 12.sp,
                lineHeight = 16.sp, modifier = Modifier.padding(top = 4.dp))
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp),
                modifier = Modifier.padding(top = 8.dp)) {
                // The action title and forward glyph both use highlightColor, so together they
                // read as one call to action.
                Text(text = item.actionTitle, color = highlightColor, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
                InkGlyph(InkGlyphKind.Forward, iconSize = 8.5.dp, color = highlightColor)
            }
        }
    }
}

@Composable
private fun PartialUnavailableMessage() {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp),
        modifier = Modifier.padding(top = 2.dp)) {
        SFSymbolIcon("info.circle", 13.dp, AppTheme.textTertiary)
        Text(text = "部分资料暂未同步，已显示能够确认的片段。", color = AppTheme.textTertiary, fontSize = 10.sp)
    }
}

@Composable
fun HomeTimelineSupplement(
    input: HomeTimelineSectionInput,
    accentColor: Color,
    highlightColor: Color,
    onReload: () -> Unit,
    onOpen: (HomeTimelineDestination) -> Unit,
) {
    // Content state is derived from the same input as the items. The branches below test it in
    // order.
    val state = HomeTimelineSectionLogic.contentState(input)
    when {
        // Loading is checked first, so it takes priority over Unavailable and NewUser.
        state == HomeTimelineContentState.Loading ->
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(9.dp),
                modifier = Modifier.fillMaxWidth().heightIn(min = 70.dp).padding(horizontal = 2.dp)) {
                Text(text = "正在把已经发生的生活片段放回这里…", color = AppTheme.textSecondary, fontSize = 12.sp)
            }
        state == HomeTimelineContentState.Unavailable ->
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp),
                modifier = Modifier.fillMaxWidth()
                    .background(AppTheme.surfaceRaised.copy(alpha = 0.82f), RoundedCornerShape(15.dp))
                    .border(0.7.dp, AppTheme.hairline.copy(alpha = 0.8f), RoundedCornerShape(15.dp))
                    .padding(13.dp)) {
                Box(modifier = Modifier.size(30.dp).background(accentColor.copy(alpha = 0.1f), CircleShape), contentAlignment = Alignment.Center) {
                    SFSymbolIcon("arrow.clockwise", 13.dp, highlightColor, weight = FontWeight.SemiBold)
                }
                Column(verticalArrangement = Arrangement.spacedBy(2.dp), modifier = Modifier.weight(1f)) {
                    Text(text = "最近的片段暂时没有取回来", color = AppTheme.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                    Text(text = "这不代表你没有留下过内容。", color = AppTheme.textTertiary, fontSize = 10.sp)
                }
                Text(text = "再试一次", color = highlightColor, fontSize = 11.sp, fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.plainClickable { Analytics.click("timeline_supplement_activity_view_model_reload"); onReload() })
            }
        // New users and quiet periods share the starter layout, and the state is passed down so it
        // can pick the copy. If no branch matches, nothing is drawn.
        state == HomeTimelineContentState.NewUser || HomeTimelineSectionLogic.isQuietPeriod(input) ->
            NewUserStartingPoint(input, state, accentColor, highlightColor, onOpen)
    }
}

@Composable
private fun NewUserStartingPoint(
    input: HomeTimelineSectionInput,
    state: HomeTimelineContentState,
    accentColor: Color,
    highlightColor: Color,
    onOpen: (HomeTimelineDestination) -> Unit,
) {
    // Any state other than NewUser reaches this composable only through the quiet-period
    // condition, so those cases use the period-specific text from quietPeriodText.
    val isNewUser = state == HomeTimelineContentState.NewUser
    Column(verticalArrangement = Arrangement.spacedBy(13.dp), horizontalAlignment = Alignment.Start) {
        Column(verticalArrangement = Arrangement.spacedBy(5.dp)) {
            Text(text = if (isNewUser) "从今天开始" else "继续留下一点什么",
                color = AppTheme.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            Text(text = if (isNewUser) "不用先完成任务，只选一件真正想做的事。"
                else HomeTimelineSectionLogic.quietPeriodText(input.period),
                color = AppTheme.textSecondary, fontSize = 12.sp)
        }
        // Starter actions are laid out two per row. For example, five actions give rows of sizes
        // 2, 2 and 1.
        for (row in HomeTimelineSectionLogic.starterActions.chunked(2)) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
                for (item in row) {
                    Row(horizontalArrangement = Arrangement.spacedBy(9.dp),
                        modifier = Modifier.weight(1f).heightIn(min = 76.dp)
                            .background(AppTheme.surfaceRaised.copy(alpha = 0.76f), RoundedCornerShape(15.dp))
                            .border(0.7.dp, AppTheme.hairline.copy(alpha = 0.78f), RoundedCornerShape(15.dp))
                            .semantics { contentDescription = ChineseScript.display("${item.title}，${item.detail}") }
                            .pressable {
                                Analytics.click("new_user_starting_point_open")
                                onOpen(item.destination)
                            }
                            .padding(12.dp)) {
                        Box(modifier = Modifier.size(32.dp).background(accentColor.copy(alpha = 0.1f), CircleShape), contentAlignment = Alignment.Center) {
                            SFSymbolIcon(item.symbol, 17.dp, highlightColor)
                        }
                        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Text(text = item.title, color = AppTheme.textPrimary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                            // The detail is capped at two lines, which helps keep the paired cards
                            // close to the 76dp minimum height.
                            Text(text = item.detail, color = AppTheme.textTertiary, fontSize = 10.sp, maxLines = 2)
                        }
                    }
                }
                // A lone final card is paired with an equally weighted spacer, so it keeps half
                // the width instead of stretching across the row.
                if (row.size == 1) Spacer(modifier = Modifier.weight(1f))
            }
        }
    }
}
