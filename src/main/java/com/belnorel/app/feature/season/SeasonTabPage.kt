/*
 * Builds the season tab and lays it out from top to bottom as the pentad scene, a heading, paper
 * sheets (the days strip, the pentad, the road ahead and date picking) and a closing note.
 * SeasonTabPage creates one page state and binds the tab model to the session. It also keeps today
 * current through a broadcast receiver, and it rebuilds the nodes and the derived values whenever
 * their keys change. Every section reads one SeasonPageContext, which holds the derived values,
 * the mutable state, the tab model and the navigation callbacks. Taps write back into that state,
 * for example the selected day, the shown pentad or the expanded flag. That change alters the keys
 * of the derived values, so they are built again and the sections recompose.
 */
package com.belnorel.app.feature.season

import android.content.Intent
import android.content.IntentFilter
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.HomeTimelineNotification
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.LocalAppSafeInsets
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.plainClickable
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.season.scene.SeasonPentadScene
import com.belnorel.app.feature.season.support.BiographyInlineLink
import com.belnorel.app.feature.season.support.SeasonSymbol
import com.belnorel.app.feature.tools.seasonlifestyle.SeasonLifestylePalette
import com.belnorel.app.shared.PullStretchScrollColumn
import com.belnorel.app.shared.pullStretchScene
import com.belnorel.app.shared.rememberReduceMotion
import com.belnorel.app.shared.rememberTopPullStretch
import java.time.Instant
import kotlinx.coroutines.launch

/**
 * The season tab's page: binds the tab model to the session, builds the page state and derived
 * values, keeps today in step with the clock and lays out the scene and the four sheets.
 */
@Composable
internal fun SeasonTabPage(
    profile: HomeProfile,
    model: SeasonViewModel,
    session: UserSession?,
    profiles: List<HomeProfile>,
    tabModel: SeasonTabModel,
    isProfilePickerPresented: Boolean,
    onTogglePicker: () -> Unit,
    onCreateProfile: () -> Unit,
    onOpenAlmanac: (Instant) -> Unit,
    onOpenScheduleMemo: (ScheduleMemoEntryContext) -> Unit,
    onOpenSeasonLifestyle: () -> Unit,
    onOpenScheduleMemoList: () -> Unit,
    reconnect: SeasonReconnect?,
    controlsContent: @Composable (Boolean, () -> Unit, () -> Unit) -> Unit,
) {
    // The state is made once per composition, starting at the start of the current day; after that
    // only syncToday and the receiver move today forward, and a recomposition never resets it.
    val state = remember { SeasonPageState(SeasonCal.startOfDay(SeasonRuntime.now())) }
    val scope = rememberCoroutineScope()
    val reduceMotion = rememberReduceMotion()
    // Preview profiles are dropped before wrapping. The list is rebuilt only when a different
    // profiles list arrives.
    val members = remember(profiles) { profiles.filterNot { it.isPreview }.map(::SeasonProfileMember) }
    // This remember is used only for its side effect. bind runs once for each tabModel and session
    // pair, and it runs again when either of them changes.
    remember(tabModel, session) { tabModel.bind(session) }

    // A date, time or zone change rolls today over.
    val appContext = LocalContext.current.applicationContext
    // The effect is keyed on the application context and the state, so the receiver is registered
    // once and reaches the same state object. The returned ReceiverDisposable is what Compose
    // disposes when the page leaves or a key changes.
    DisposableEffect(appContext, state) {
        val receiver = SeasonSyncReceiver(state)
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_DATE_CHANGED)
            addAction(Intent.ACTION_TIME_CHANGED)
            addAction(Intent.ACTION_TIMEZONE_CHANGED)
        }
        // RECEIVER_NOT_EXPORTED keeps other apps from sending to this receiver; date, time and
        // zone changes are still received because the system sends them.
        ContextCompat.registerReceiver(appContext, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        ReceiverDisposable(appContext, receiver)
    }
    // Notes or kept days changed elsewhere: refresh the personal data.
    LaunchedEffect(tabModel) {
        // collect suspends until this effect is cancelled, which happens when tabModel changes or
        // the page leaves composition. The collector gets this coroutine scope so that it can
        // launch its refresh work inside it.
        HomeTimelineNotification.invalidations.collect(SeasonRefreshCollector<Unit>(this, tabModel))
    }

    // Upcoming birthdays are counted from state.today, so the nodes are rebuilt on a day rollover
    // as well as when the members, notes or kept days change.
    val nodes = remember(state.today, members, tabModel.notes, tabModel.kept) {
        SeasonTimeline.nodes(state.today, FamilyArchiveBirthday.upcoming(members, state.today), tabModel.notes, tabModel.kept)
    }
    // attach(nodes) runs right after construction, so every consumer of the derived values sees
    // them with the current nodes. Changing today, the selected day, the viewed pentad, the
    // members or the nodes builds a new one.
    val d = remember(state.today, state.selectedDay, state.viewIndex, members, nodes) {
        SeasonDerived(state, members).also { it.attach(nodes) }
    }
    // syncToday runs before the load so that the load uses the current day. The effect reruns when
    // the session changes or when the derived refreshKey changes.
    LaunchedEffect(session, d.refreshKey) {
        state.syncToday()
        seasonTabPageLoad(tabModel, state)
    }
    // Every new selection, including the first composition, loads that day's record, and a session
    // change loads it again.
    LaunchedEffect(session, state.selectedDay) { tabModel.loadDay(state.selectedDay) }
    // Runs each time the shown pentad index changes, whether a swipe, a slip tap or "回到此刻" changed
    // it.
    LaunchedEffect(d.shownPentadIndex) { state.followPhase(d) }

    // When the almanac is opened without a date, the callback falls back to state.selectedDay.
    // retry launches in the composition's scope, so a reload still running when the page leaves is
    // cancelled with it.
    val context = SeasonPageContext(
        profile = profile,
        d = d,
        s = state,
        model = tabModel,
        familyMembers = members,
        reduceMotion = reduceMotion,
        onOpenAlmanac = { date -> onOpenAlmanac(date ?: state.selectedDay) },
        onOpenScheduleMemo = onOpenScheduleMemo,
        onOpenSeasonLifestyle = onOpenSeasonLifestyle,
        onOpenScheduleMemoList = onOpenScheduleMemoList,
        seasonViewModel = model,
        retry = { scope.launch { loadSelectedDay(tabModel, state) } },
        reconnect = reconnect,
    )

    val insets = LocalAppSafeInsets.current
    // The scene height is computed from the screen height in dp rather than from this box's
    // constraints, so it does not change with the space left under system bars.
    val sceneH = SeasonSceneLayout.compactSceneHeight(LocalConfiguration.current.screenHeightDp.toFloat())
    BoxWithConstraints(Modifier.fillMaxSize().background(BiographyStyle.paperDeep)) {
        val scroll = rememberScrollState()
        // The pull stretch follows the same scroll state that the column scrolls, and the scene
        // later reads its pull distance through pullPxProvider.
        val pull = rememberTopPullStretch(scroll)
        // The sections are gathered into one content object here and invoked inside the column's
        // scope below, so every section shares the same context, width and insets.
        val content = SeasonTabPageScrollContent(
            context = context,
            width = maxWidth,
            sceneH = sceneH,
            insets = insets,
            pullStretch = pull,
            isProfilePickerPresented = isProfilePickerPresented,
            onCreateProfile = onCreateProfile,
            onToggleProfilePicker = onTogglePicker,
            profileChip = controlsContent,
            onOpenScheduleMemo = onOpenScheduleMemo,
            today = state.today,
        )
        PullStretchScrollColumn(scroll, pull, Modifier.fillMaxSize()) {
            with(content) { invoke() }
        }
    }
}

/** The pentad's ink scene under the status bar; a horizontal swipe steps to the next or previous pentad. */
@Composable
internal fun SeasonSceneBlock(
    context: SeasonPageContext,
    width: Dp,
    sceneH: Dp,
    safeTop: Dp,
    pullPxProvider: () -> Float,
    isProfilePickerPresented: Boolean,
    onCreateProfile: () -> Unit,
    onToggleProfilePicker: () -> Unit,
    profileChip: @Composable (Boolean, () -> Unit, () -> Unit) -> Unit,
) {
    val d = context.d
    // pointerInput(Unit) never restarts, so the swipe detector keeps its first lambda for good;
    // reading the shift through updated state makes each swipe act on the latest derived values
    // rather than the ones from the first composition.
    val shift = rememberUpdatedState<(Int) -> Unit> { delta -> context.s.shiftPhase(d, delta) }
    // The box is taller than the scene by the safe top inset, so the scene is drawn behind the
    // status bar and the profile chip is pushed below it.
    val height = sceneH + safeTop
    Box(
        Modifier
            .fillMaxWidth()
            .height(height)
            .pullStretchScene(height, pullPxProvider)
            .pointerInput(Unit) { awaitEachGesture { detectSeasonSceneSwipe(shift) } },
    ) {
        // The day phase comes from today even while another pentad is being previewed, so the
        // time-of-day lighting follows the real clock.
        SeasonPentadScene(
            spec = d.pentad.scene,
            termIndex = d.pentad.termIndex,
            dayIndex = d.pentad.houIndex,
            w = width,
            h = height,
            dayPhase = SeasonSceneLayout.phase(d.today),
            animated = !context.reduceMotion,
        )
        Row(Modifier.padding(top = safeTop + 8.dp, start = 16.dp)) {
            profileChip(isProfilePickerPresented, onCreateProfile, onToggleProfilePicker)
        }
    }
}

/** The three lines over the sheets: where the year stands, then the page's headline and its plain line. */
@Composable
internal fun SeasonHeading(context: SeasonPageContext, width: Dp, modifier: Modifier = Modifier) {
    val d = context.d
    val lines = d.lines
    Column(modifier.width(width), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // The first line joins the term name, the label and the name of the shown pentad;
        // termIndex is used directly as an index into termNames.
        Text(
            "${SeasonAlmanac.termNames[d.pentad.termIndex]} · ${d.pentad.houLabel} · ${d.pentad.name}",
            style = TodayType.serifFixed(12f),
            color = BiographyStyle.ink3,
        )
        Text(
            lines.headline,
            style = TodayType.serif(22f, lines.emphasis),
            color = BiographyStyle.ink,
        )
        Text(lines.plain, style = TodayType.serif(14f).withLineSpacing(4f), color = BiographyStyle.ink2)
        // The link shows only while another pentad is being viewed. Clearing viewIndex changes a
        // key of the derived values, so they are rebuilt for the real pentad.
        if (d.isPreviewingPentad) {
            BiographyInlineLink("回到此刻", { context.s.viewIndex = null })
        }
    }
}

/** A paper card around one section of the page. */
@Composable
internal fun SeasonSheet(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    Column(
        modifier
            .fillMaxWidth()
            .background(BiographyStyle.paper, ContinuousRoundedRectShape(16.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) { content() }
}

/** The 14-day strip and the selected day's digest. */
@Composable
internal fun DaysSheet(context: SeasonPageContext) {
    val d = context.d
    val s = context.s
    val model = context.model
    Text("往后十四天", style = TodayType.serifFixed(12f), color = BiographyStyle.ink3)
    // The strip is split into the first seven days and the rest. With 14 days that gives two rows
    // of seven, and any extra days would all fall into the second row.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        d.stripDays.take(7).forEach { StripDay(context, it) }
    }
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        d.stripDays.drop(7).forEach { StripDay(context, it) }
    }
    d.daysOutOfStripNote?.let { Text(it, style = TodayType.serif(12.5f), color = BiographyStyle.ink3) }
    val key = d.selectedKey
    // The order of the checks matters: offline wins over a cached record, a record wins over an
    // earlier failure, and anything else shows as loading. getValue is reached only after the null
    // check.
    val availability = when {
        model.isOffline -> SeasonDigestAvailability.Offline
        model.records[key] != null -> SeasonDigestAvailability.Record(model.records.getValue(key))
        key in model.failedDays -> SeasonDigestAvailability.Failed
        else -> SeasonDigestAvailability.Loading
    }
    SeasonDayDigest(
        isToday = d.isSelectedToday,
        marks = d.nodesByDay[key].orEmpty().take(3),
        availability = availability,
        family = context.familyMembers,
        onOpenAlmanac = {
            SeasonRuntime.clickSink("days_sheet_open_almanac")
            context.onOpenAlmanac(s.selectedDay)
        },
        onRetry = context.retry,
        reconnect = context.reconnect,
        now = SeasonRuntime.now,
    )
}

@Composable
private fun StripDay(context: SeasonPageContext, day: Instant) {
    val s = context.s
    // The selected day and today are compared as calendar days rather than exact instants, so a
    // strip day at any time of day still matches.
    val selected = SeasonCal.isSameDay(day, s.selectedDay)
    val isToday = SeasonCal.isSameDay(day, s.today)
    val hasMark = context.d.nodesByDay[SeasonDateText.key(day)].orEmpty().isNotEmpty()
    Column(
        Modifier
            .width(40.dp)
            .background(
                if (selected) BiographyStyle.vermilion.copy(alpha = 0.9f) else BiographyStyle.paperDeep.copy(alpha = 0f),
                ContinuousRoundedRectShape(10.dp),
            )
            .plainClickable {
                // Tapping sets both the selected day and the strip focus. The new selected day
                // restarts the day-load effect and rebuilds the derived values.
                s.selectedDay = day
                s.stripFocus = day
            }
            .padding(vertical = 6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        // Selection wins over today, so a selected today shows in paper colour on vermilion rather
        // than in plain vermilion.
        val color = when {
            selected -> BiographyStyle.paper
            isToday -> BiographyStyle.vermilion
            else -> BiographyStyle.ink
        }
        Text(if (isToday) "今" else "${SeasonCal.day(day)}", style = TodayType.serifFixed(15f, selected), color = color)
        Text(
            SeasonTabText.lunarShort(day),
            style = TodayType.serifFixed(9.5f),
            color = if (selected) BiographyStyle.paper else BiographyStyle.ink3,
            maxLines = 1,
        )
        // A blank space is drawn when there is no mark, so every column keeps the same height.
        Text(if (hasMark) "·" else " ", style = TodayType.serifFixed(10f, true), color = color)
    }
}

/** The shown pentad: its three slips in the term, the one thing for these five days, and the year bar. */
@Composable
internal fun PentadSheet(context: SeasonPageContext) {
    val d = context.d
    val termIndex = d.pentad.termIndex
    val accent = SeasonLifestylePalette.tint(SeasonAlmanac.termNames[termIndex])
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
        SeasonAlmanac.pentads(termIndex).forEach { p ->
            val index = termIndex * 3 + p.houIndex
            SeasonBambooSlip(
                name = p.name,
                isSelected = index == d.shownPentadIndex,
                isToday = index == d.realPentadIndex,
                isMuted = index != d.shownPentadIndex,
                accent = accent,
                fillColor = accent.copy(alpha = 0.16f),
                slipHeight = 150.dp,
                modifier = Modifier.plainClickable { context.s.goToPhase(d, index) },
            )
        }
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(d.pentad.headline, style = TodayType.serif(16f, true), color = BiographyStyle.ink)
            Text(d.pentad.plain, style = TodayType.serif(13.5f).withLineSpacing(4f), color = BiographyStyle.ink2)
            d.shownPhaseStartText?.let { Text(it, style = TodayType.serifFixed(12f), color = BiographyStyle.ink3) }
        }
    }
    // PentadSheetItem returns a composable that is called at once with the pentad id. The flag
    // passed is true only when the real pentad is shown rather than a preview.
    PentadSheetItem(context, d, !d.isPreviewingPentad)(d.pentad.id)
    SeasonYearBar(termIndex = termIndex)
}

/** The road ahead: the next 90 days' nodes, folded to a few until expanded. */
@Composable
internal fun AheadSheet(context: SeasonPageContext, onCreateProfile: () -> Unit) {
    val d = context.d
    val s = context.s
    Text("往后的日子", style = TodayType.serifFixed(12f), color = BiographyStyle.ink3)
    // Collapsed, the sheet shows only the default road nodes. Expanding it shows all of d.nodes in
    // the same order.
    val shown = if (s.aheadExpanded) d.nodes else d.roadDefaultNodes
    val spokenID = d.lines.nodeID.orEmpty()
    shown.forEachIndexed { index, node ->
        AheadSheetRowContent(context, node, index, shown, spokenID)()
    }
    // The toggle appears when some nodes are hidden or when the list is already expanded, so it
    // can always be collapsed again; with 12 nodes and 5 shown it reads "看全部 12 个日子".
    if (d.nodes.size > shown.size || s.aheadExpanded) {
        BiographyInlineLink(if (s.aheadExpanded) "收起" else "看全部 ${d.nodes.size} 个日子", { s.aheadExpanded = !s.aheadExpanded })
    }
    // The prompt to create a profile appears only when no non-preview profile exists.
    if (context.familyMembers.isEmpty()) {
        SeasonTabPageLabel()
        BiographyInlineLink("建一份档案", {
            SeasonRuntime.clickSink("ahead_sheet_create_profile")
            onCreateProfile()
        })
    }
}

/** One node on the road: how far away, what it is, and a tap that opens it. */
@Composable
internal fun RoadRow(ctx: SeasonPageContext, node: SeasonNode, fromDays: Int, showSpeak: Boolean) {
    // gap is the number of days between fromDays and this node; for a node 10 days away with
    // fromDays 4 it is 6, shown as "再隔6天". It is shown only when both gap and fromDays are
    // positive.
    val gap = node.daysUntil - fromDays
    Row(
        Modifier
            .fillMaxWidth()
            .plainClickable {
                SeasonRuntime.clickSink("road_row_open")
                ctx.open(node)
            }
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(Modifier.width(52.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // Personal nodes are set in bold vermilion and all other nodes in plain ink, both in
            // this column and in the title.
            Text(
                SeasonTabText.until(node.daysUntil),
                style = TodayType.serifFixed(12.5f, node.isPersonal),
                color = if (node.isPersonal) BiographyStyle.vermilion else BiographyStyle.ink2,
                maxLines = 1,
            )
            if (gap > 0 && fromDays > 0) {
                Text("再隔${gap}天", style = TodayType.serifFixed(9.5f), color = BiographyStyle.ink3, maxLines = 1)
            }
        }
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(node.title, style = TodayType.serif(15f, node.isPersonal), color = BiographyStyle.ink)
            // The subtitle line is left out when it is empty and is cut at two lines.
            if (node.subtitle.isNotEmpty()) {
                Text(node.subtitle, style = TodayType.serif(12.5f), color = BiographyStyle.ink3, maxLines = 2)
            }
        }
        if (showSpeak) SeasonSymbol(node.glyph, BiographyStyle.ink3, 16.dp)
    }
}

/** The choose-a-date card; the surrounding sheet opens the schedule memo's date chooser. */
@Composable
internal fun PickSheet(context: SeasonPageContext) {
    Text("挑个日子", style = TodayType.serifFixed(12f), color = BiographyStyle.ink3)
    Text("搬家、家宴、出门，先挑几天备着", style = TodayType.serif(16f, true), color = BiographyStyle.ink)
    // The line switches between an invitation and a count of the days already kept, read from the
    // tab model.
    Text(
        if (context.model.kept.isEmpty()) "挑好的日子会留在往后的路上。" else "已经留了${context.model.kept.size}个日子。",
        style = TodayType.serif(13f),
        color = BiographyStyle.ink2,
    )
}

/** The closing note under the sheets. */
@Composable
internal fun SeasonTail(modifier: Modifier = Modifier) {
    Text(
        "节气、物候按传统历法推算，宜忌取自老历书，仅作过日子的参考。",
        modifier = modifier.padding(top = 24.dp),
        style = TodayType.serif(11.5f).withLineSpacing(3f),
        color = BiographyStyle.ink3,
    )
}
