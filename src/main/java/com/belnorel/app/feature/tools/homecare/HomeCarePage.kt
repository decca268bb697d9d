/*
 * Builds the home care screen from stored light interaction records. HomeCarePage reads the
 * records, the clock and the solar term calendar, and derives the season, term, day key, per-area
 * lights and today's completions. It then passes all of this to homeCarePageContent, which layers
 * the backdrop, the scroll content, the top bar and the overlays. Selection, per-area action
 * overrides, the clock and the messages are kept as state holders in the outer function and passed
 * down, so the inner content can write back to them. The clock is read on first launch and again
 * on each resume, and everything keyed on it is recomputed from that value.
 */
package com.belnorel.app.feature.tools.homecare

import android.view.View
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.AppTopBarMetrics
import com.belnorel.app.design.SafeInsets
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.biography.ink.BiographySceneModel
import com.belnorel.app.feature.season.SeasonTermContext
import com.belnorel.app.ink.InkPalette
import com.belnorel.app.ink.InkTopBarScrimBackdrop
import com.belnorel.app.ink.InkTopBarScroll
import com.belnorel.app.shared.AppLightCompletion
import com.belnorel.app.shared.AppLightFeedback
import com.belnorel.app.shared.AppLightInteractionRecord
import com.belnorel.app.shared.PullStretchScrollColumn
import com.belnorel.app.shared.TopPullStretchState
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.LocalAppSafeInsets
import com.belnorel.app.feature.season.SeasonArchive
import com.belnorel.app.feature.season.SeasonSolarTermCalendar
import com.belnorel.app.shared.AppLightInteractionKind
import com.belnorel.app.shared.AppLightInteractionStore
import com.belnorel.app.shared.rememberReduceMotion
import com.belnorel.app.shared.rememberTopPullStretch
import java.time.Instant

/**
 * Every read of the current time in this page goes through nowProvider, and all storage goes
 * through lightStore. A fixed provider therefore pins the day key, term, time segment, phase and
 * lights together.
 */
@Composable
fun HomeCarePage(
    seasonArchive: SeasonArchive,
    ownerID: String,
    onOpenCompass: () -> Unit,
    onOpenHomeArrangement: () -> Unit,
    modifier: Modifier = Modifier,
    onOpenHomeRecords: () -> Unit = {},
    onOpenTermDetail: () -> Unit = {},
    lightStore: AppLightInteractionStore = AppLightInteractionStore.shared,
    nowProvider: () -> Instant = { Instant.now() }
) {
    val reduceMotion = rememberReduceMotion()
    val view = LocalView.current
    val records by lightStore.records.collectAsState()
    // Starts at 0f, so the top bar title and scrim are fully transparent until InkTopBarScroll
    // first reports a step.
    val rememberedTermStart = remember { mutableStateOf(0f) }
    val noticeMessage = remember { mutableStateOf<String?>(null) }
    val sheetMessage = remember { mutableStateOf<String?>(null) }
    // Entryway is only the initial pick; the launch effect may replace it from today's
    // completions.
    val selectedAreaState = remember { mutableStateOf(HomeCareArea.Entryway) }
    val selectedArea by selectedAreaState
    val actionIndexByArea = remember { mutableStateMapOf<HomeCareArea, Int>() }
    // Held as a MutableState so that homeCarePageContent and its children can advance the clock.
    // Any write recomposes every value derived from now below.
    val nowState = remember { mutableStateOf(nowProvider()) }
    var now by nowState
    val didRestoreSelection = remember { mutableStateOf(false) }
    val scrollState = rememberScrollState()
    val topPullStretch = rememberTopPullStretch(scrollState)
    val safeInsets = LocalAppSafeInsets.current
    // These values are computed again on every recomposition from the same now, so they can never
    // disagree about which moment they describe.
    val timeSegment = HomeCareTimeSegment.current(now)
    val day = AppLightInteractionStore.dayKey(now)
    val calendar = SeasonSolarTermCalendar.shared
    val context = calendar.context(now)
    // Uses the archive's term name only when the archive is for today; otherwise it uses the term
    // the calendar assigns to now.
    val displayTermName = if (seasonArchive.isToday) seasonArchive.termName else context.term.termName
    val season = HomeCareLogic.season(now)
    val term = context.term
    val termGuide = HomeCareAlmanac.termTask(term.rawValue)

    // Keyed on records and ownerID, so the filter runs again only when the store emits a new list
    // or the owner changes.
    val houseRecords = remember(records, ownerID) {
        HomeCareLogic.houseRecords(records = records, ownerID = ownerID)
    }
    // Also keyed on day, so crossing into a new day key recomputes the completions even when no
    // record changed.
    val todayCompletions = remember(houseRecords, day) {
        HomeCareLogic.todayCompletions(houseRecords, day)
    }
    // Today's completion record for the currently selected area, if any.
    val todayRecord = todayCompletions.firstOrNull { record ->
        HomeCareCompletionPayload.decode(record.value)?.areaID == selectedArea.id
    }
    // This is null whenever the selected area has no decodable record today.
    val todayPayload = todayRecord?.let { HomeCareCompletionPayload.decode(it.value) }
    // A record is dropped if its payload fails to decode or if its areaID matches no HomeCareArea
    // rawValue. The result follows the order of todayCompletions.
    val completedAreas = remember(todayCompletions) {
        todayCompletions
            .mapNotNull { HomeCareCompletionPayload.decode(it.value) }
            .mapNotNull { payload -> HomeCareArea.entries.firstOrNull { it.rawValue == payload.areaID } }
    }
    // Keyed on now as well as the records, so each clock refresh (launch or resume) recomputes the
    // lights.
    val eachAreaLight = remember(houseRecords, now) {
        HomeCareLogic.lights(houseRecords, now)
    }
    // True as soon as one area has a light other than None.
    val hasAnyLight = eachAreaLight.values.any { it != HomeCareRoomLight.None }
    // Takes at most the first six house records, in the order houseRecords returns them.
    val rememberedRecords = houseRecords.take(6)
    // The action completed today wins; otherwise the remembered or default action index is used.
    val currentAction = selectedArea.actions.let { actions ->
        todayPayload?.let { payload ->
            actions.firstOrNull { it.id == payload.actionID }
        } ?: actions[(actionIndexByArea[selectedArea] ?: HomeCareAlmanac.defaultActionIndex(selectedArea, timeSegment)) % actions.size.coerceAtLeast(1)]
    }
    // Daily 完成状态：subjectID = "term|<key>|<termStartKey>"，
    // 换节气自动"重置为未完成"（subject 变了）。
    val dailySubjectID = "term|${context.term.rawValue}|${AppLightInteractionStore.dayKey(context.termStart)}"
    // Scans the full records list rather than houseRecords and matches kind, owner and the current
    // term's subject exactly. A daily record saved under an earlier term start therefore does not
    // count.
    val hasDailyRecord = records.any {
        it.kind == AppLightInteractionKind.HomeCareDaily &&
            it.ownerID == ownerID &&
            it.subjectID == dailySubjectID
    }

    // Runs once each time the page enters composition, in this order: refresh the clock, migrate
    // legacy completions, then restore the selection. The lambda captures todayCompletions as
    // computed in the composition that launched it, not a value produced after the migration.
    LaunchedEffect(Unit) {
        now = nowProvider()
        homeCarePageMigrateLegacyCompletions(lightStore, ownerID)
        homeCarePageRestoreSelectionIfNeeded(
            todayCompletions = todayCompletions,
            didRestoreSelection = didRestoreSelection,
            selectedArea = selectedAreaState
        )
    }

    // Refreshes the clock whenever the screen resumes, so the day, term and lights roll forward
    // after time spent in the background.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        now = nowProvider()
    }

// Supplies the maxWidth and maxHeight that homeCarePageContent reads through its receiver scope.
BoxWithConstraints(
        modifier = modifier
                .fillMaxSize()
                .background(BiographyStyle.paperDeep)
        ) {
                // State holders are passed instead of plain values for the selection, clock,
                // messages and scrim step, so writes made deeper in the tree land in state
                // remembered here.
                homeCarePageContent(
                    insets = safeInsets,
                    scrollState = scrollState,
                    topPullStretch = topPullStretch,
                    season = season,
                    timeSegment = timeSegment,
                    termRawValue = context.term.rawValue,
                    context = context,
                    displayTermName = displayTermName,
                    phase = HomeCareLogic.phase(now),
                    termGuide = termGuide,
                    rememberedRecords = rememberedRecords,
                    eachAreaLight = eachAreaLight,
                    hasAnyLight = hasAnyLight,
                    completedAreas = completedAreas,
                    selectedArea = selectedAreaState,
                    actionIndexByArea = actionIndexByArea,
                    currentAction = currentAction,
                    todayPayload = todayPayload,
                    todayRecord = todayRecord,
                    day = day,
                    now = nowState,
                    nowProvider = nowProvider,
                    view = view,
                    reduceMotion = reduceMotion,
                    hasDailyRecord = hasDailyRecord,
                    dailySubjectID = dailySubjectID,
                    store = lightStore,
                    ownerID = ownerID,
                    noticeMessage = noticeMessage,
                    sheetMessage = sheetMessage,
                    rememberedTermStart = rememberedTermStart,
                    onOpenCompass = onOpenCompass,
                    onOpenHomeArrangement = onOpenHomeArrangement,
                    onOpenHomeRecords = onOpenHomeRecords,
                    onOpenTermDetail = onOpenTermDetail
                )
            }
        }

// Page body: sky and paper backdrop, the stretchable scroll content, the top bar, the gloss layer
// and the light feedback. The scroll content is HomeCareScrollContent.
@Composable
internal fun BoxWithConstraintsScope.homeCarePageContent(
    insets: SafeInsets,
    scrollState: ScrollState,
    topPullStretch: TopPullStretchState,
    season: BiographySceneModel.Season,
    timeSegment: HomeCareTimeSegment,
    termRawValue: Int,
    context: SeasonTermContext,
    displayTermName: String,
    phase: Double,
    termGuide: HomeCareTermTask,
    rememberedRecords: List<AppLightInteractionRecord>,
    eachAreaLight: Map<HomeCareArea, HomeCareRoomLight>,
    hasAnyLight: Boolean,
    completedAreas: List<HomeCareArea>,
    selectedArea: MutableState<HomeCareArea>,
    actionIndexByArea: SnapshotStateMap<HomeCareArea, Int>,
    currentAction: HomeCareAction,
    todayPayload: HomeCareCompletionPayload?,
    todayRecord: AppLightInteractionRecord?,
    day: String,
    now: MutableState<Instant>,
    nowProvider: () -> Instant,
    view: View,
    reduceMotion: Boolean,
    hasDailyRecord: Boolean,
    dailySubjectID: String,
    store: AppLightInteractionStore,
    ownerID: String,
    noticeMessage: MutableState<String?>,
    sheetMessage: MutableState<String?>,
    rememberedTermStart: MutableState<Float>,
    onOpenCompass: () -> Unit,
    onOpenHomeArrangement: () -> Unit,
    onOpenHomeRecords: () -> Unit,
    onOpenTermDetail: () -> Unit,
) {
    // Only one gloss is open at a time. It is cleared by scrolling or by the host's close action.
    val gloss = remember { mutableStateOf<HomeCareGloss?>(null) }
    // Holds the pending completion feedback shown by AppLightCompletion at the end of this
    // function.
    val lightFeedback = remember { mutableStateOf<AppLightFeedback?>(null) }
    // rememberedTermStart carries the top bar's scrim step.
    val scrimStep = rememberedTermStart
    // The scene takes 46% of the height left between the safe insets.
    val sceneH = (maxHeight - insets.top - insets.bottom) * 0.46f
    // The column content receives this width directly rather than measuring it again.
    val width = maxWidth
    // Drawn first, so it sits beneath everything else in the box. It is a 700dp band in the sky
    // colour for the current term and phase, with paper filling the rest.
    Column(Modifier.fillMaxSize()) {
        Box(Modifier.fillMaxWidth().height(700.dp).background(InkPalette(termRawValue, phase).skyTop.color))
        Box(Modifier.fillMaxWidth().weight(1f).background(BiographyStyle.paperDeep))
    }
    // HomeCareScrollContent returns a function, which is applied to this column's scope through
    // the trailing this.
    PullStretchScrollColumn(scrollState, topPullStretch, Modifier.fillMaxSize()) {
        HomeCareScrollContent(
            width = width,
            sceneH = sceneH,
            pullStretch = topPullStretch,
            lights = eachAreaLight,
            segment = timeSegment,
            phase = phase,
            season = season,
            termIndex = termRawValue,
            view = view,
            selectedArea = selectedArea,
            gloss = gloss,
            termName = displayTermName,
            context = context,
            todayCompletedAreas = completedAreas,
            hasAnyLight = hasAnyLight,
            now = now,
            reduceMotion = reduceMotion,
            dayKey = day,
            recentRecords = rememberedRecords,
            currentAction = currentAction,
            selectedCompletionPayload = todayPayload,
            selectedCompletion = todayRecord,
            lightStore = store,
            ownerID = ownerID,
            nowProvider = nowProvider,
            lightFeedback = lightFeedback,
            actionOverrides = actionIndexByArea,
            termTask = termGuide,
            isTermTaskDone = hasDailyRecord,
            termSubjectID = dailySubjectID,
            onOpenSeasonLifestyle = onOpenTermDetail,
            onOpenCompass = onOpenCompass,
            onOpenHomeArrangement = onOpenHomeArrangement,
        )(this)
    }
    // The step is written only when it differs, which avoids redundant state writes. Any call also
    // closes an open gloss.
    InkTopBarScroll(scrollState, sceneH) { step ->
        if (step != scrimStep.value) scrimStep.value = step
        if (gloss.value != null) gloss.value = null
    }
    // The scrim follows the same step as the title alpha, and it is never drawn in its collapsed
    // form here.
    InkTopBarScrimBackdrop(chromeAlpha = scrimStep.value, collapsed = false)
    Row(
        modifier = Modifier
            .padding(top = insets.top)
            .fillMaxWidth()
            .height(AppTopBarMetrics.height)
            .padding(horizontal = AppTopBarMetrics.horizontalPadding),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The title stays invisible at step 0f and fades in as the step rises toward the scrim's
        // full alpha.
        Text(
            "安居雅事",
            style = TodayType.serif(17f, bold = true),
            color = BiographyStyle.ink,
            modifier = Modifier.alpha(scrimStep.value)
        )
    }
    // Placed after the top bar, so the gloss draws above it; closing it resets the holder to null.
    HomeCareGlossHost(gloss = gloss.value, onClose = { gloss.value = null })
    // Drawn last, so the completion feedback sits above all other layers. The setter lets it
    // replace or clear its own state.
    AppLightCompletion(lightFeedback.value, { lightFeedback.value = it }, BiographyStyle.vermilion)
}
