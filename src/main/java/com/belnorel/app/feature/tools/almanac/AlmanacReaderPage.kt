/*
 * Builds the almanac reader page. It reads the selected day from the season view model, finds that
 * day's record, lexicon entries, scene and bookmark state, and passes all of it to
 * AlmanacReaderBoxContent along with a set of remembered state holders. Page turns go through
 * turnTo, which sets the slide direction in pageEdge, closes any open gloss and only then asks the
 * view model to jump. rememberAlmanacPull gathers user drags past the top of a scroll into a raw
 * offset, spends that offset first when the drag reverses, and springs it back on release;
 * almanacRubberBand damps such an offset for display.
 */
package com.belnorel.app.feature.tools.almanac

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.Velocity
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.feature.biography.ui.BiographyGloss
import com.belnorel.app.feature.season.ScheduleMemoEntryContext
import com.belnorel.app.feature.season.SeasonCal
import com.belnorel.app.feature.season.SeasonChineseCalendar
import com.belnorel.app.feature.season.SeasonDateText
import com.belnorel.app.feature.season.SeasonRuntime
import com.belnorel.app.feature.season.SeasonViewModel
import com.belnorel.app.feature.season.almanac.AlmanacDayDigest
import com.belnorel.app.feature.season.almanac.AlmanacLexicon
import com.belnorel.app.feature.tools.almanac.scene.BiographySceneModel
import com.belnorel.app.shared.AppLightFeedback
import com.belnorel.app.shared.AppLightInteractionKind
import com.belnorel.app.shared.AppLightInteractionStore
import com.belnorel.app.shared.rememberReduceMotion
import java.time.Instant

/**
 * 翻看黄历: owns the page state (turn direction, open gloss, chosen hour, star list, bookmark
 * feedback, top-bar scrim, month sheet) and reads the selected day from the season view model,
 * then lays the page out through [AlmanacReaderBoxContent].
 */
@Composable
fun AlmanacReaderPage(
    seasonViewModel: SeasonViewModel,
    profile: HomeProfile,
    onDismiss: () -> Unit,
    onCreateProfile: () -> Unit,
    onOpenScheduleMemo: (ScheduleMemoEntryContext) -> Unit,
    onOpenCompass: () -> Unit,
    isTabRoot: Boolean = false,
    onOpenSeasonLifestyle: () -> Unit = {},
    onOpenScheduleMemoList: () -> Unit = {},
    onOpenFamilyArchive: () -> Unit = {},
) {
    val viewModel = seasonViewModel
    val lightStore = AppLightInteractionStore.shared
    // Collected so a bookmark added or removed recomposes the page.
    val lightRecords by lightStore.records.collectAsState()
    val reduceMotion = rememberReduceMotion()
    // Slide direction of the last turn. It starts at 0, and turnTo writes -1, 0 or 1.
    val pageEdge = remember { mutableIntStateOf(0) }
    val gloss = remember { mutableStateOf<BiographyGloss?>(null) }
    // Set once from the clock's current hour. It has no key, so turning to another day keeps the
    // chosen hour.
    val selectedHour = remember { mutableIntStateOf(AlmanacDayDigest.hourIndex(SeasonCal.hour(SeasonRuntime.now()))) }
    val showsStars = remember { mutableStateOf(false) }
    val lightFeedback = remember { mutableStateOf<AppLightFeedback?>(null) }
    val scrimStep = remember { mutableStateOf(0f) }
    val isMonthPresented = remember { mutableStateOf(false) }
    // Created once and given a lambda rather than a fixed instant, so the model can read
    // SeasonRuntime.now() each time it needs the time.
    val errandModel = remember { AlmanacErrandModel { SeasonRuntime.now() } }

    // Read again on every recomposition, so isToday and isPast follow the clock.
    val now = SeasonRuntime.now()
    val selectedDay = viewModel.selectedCalendarDay
    // When no calendar day is selected, the page shows the view model's viewed date instead.
    val selectedDate = selectedDay?.date ?: viewModel.viewedDate
    val dayKey = SeasonDateText.key(selectedDate)
    // Keyed on the view model, so loading runs once per view model instance and runs again only if
    // a different one is passed.
    LaunchedEffect(viewModel) { viewModel.loadIfNeeded() }

    // The selected record is used only when its solarDate equals dayKey, so a record left over
    // from the previous selection is never shown for the new day. Otherwise the record is looked
    // up by key, and the result may be null.
    val record = viewModel.selectedDayRecord?.takeIf { it.solarDate == dayKey } ?: viewModel.huangliRecord(dayKey)
    val isToday = SeasonCal.isSameDay(selectedDate, now)
    // Today is excluded even though its instant can be earlier than now. For example, a selection
    // at 08:00 today with the clock at 10:00 passes isBefore, but isToday makes isPast false.
    val isPast = !isToday && selectedDate.isBefore(now)
    val jianChu = record?.let { AlmanacLexicon.jianChu(it.jianChu) }
    val zhiShen = record?.let { AlmanacLexicon.zhiShen(it.zhiShen) }
    // Null when there is no record or the ganZhi yields no day stem.
    val weather = record?.let { AlmanacLexicon.dayStem(it.ganZhi) }?.let(AlmanacLexicon::weather)
    // Rebuilt only when the day key changes, not on every recomposition.
    val sceneModel = remember(dayKey) { BiographySceneModel.makeBare(selectedDate) }
    // An empty record list means not bookmarked, and contains is not called. Reading lightRecords
    // here is what ties this value to the store's flow.
    val isBookmarked = lightRecords.isNotEmpty() &&
        lightStore.contains(AppLightInteractionKind.AlmanacBookmark, profile.id, dayKey)

    BoxWithConstraints(Modifier.fillMaxSize().background(BiographyStyle.paperDeep)) {
        // AlmanacReaderBoxContent returns a lambda, and that lambda is invoked with the
        // BoxWithConstraints scope.
        AlmanacReaderBoxContent(
            isTabRoot = isTabRoot,
            isToday = isToday,
            onDismiss = onDismiss,
            selectedDate = selectedDate,
            viewModel = viewModel,
            sceneModel = sceneModel,
            isBright = zhiShen?.isBright == true,
            weather = weather,
            lunarDay = SeasonChineseCalendar.components(selectedDate).day,
            now = now,
            record = record,
            selectedDay = selectedDay,
            isPast = isPast,
            errandModel = errandModel,
            reduceMotion = reduceMotion,
            onOpenSeasonLifestyle = onOpenSeasonLifestyle,
            onOpenScheduleMemoList = onOpenScheduleMemoList,
            onOpenFamilyArchive = onOpenFamilyArchive,
            dayKey = dayKey,
            jianChu = jianChu,
            zhiShen = zhiShen,
            profile = profile,
            isBookmarked = isBookmarked,
            lightStore = lightStore,
            onOpenScheduleMemo = onOpenScheduleMemo,
            pageEdge = pageEdge,
            gloss = gloss,
            onOpenCompass = onOpenCompass,
            onCreateProfile = onCreateProfile,
            selectedHour = selectedHour,
            showsStars = showsStars,
            lightFeedback = lightFeedback,
            scrimStep = scrimStep,
            isMonthPresented = isMonthPresented,
        )(this)
    }
}

/**
 * Turns the page to [date]: the slide comes from the right for a later day and from the left for an
 * earlier one, the open gloss closes, and the view model selects the day.
 */
internal fun turnTo(
    selectedDate: Instant,
    viewModel: SeasonViewModel,
    pageEdge: MutableIntState,
    gloss: MutableState<BiographyGloss?>,
    date: Instant,
) {
    // The day difference is taken between starts of days, so the time of day cannot change the
    // sign, and the result is clamped to a unit. A jump of seven days gives 1 or -1 by its sign,
    // and the same day gives 0.
    pageEdge.intValue = SeasonCal.dayDiff(SeasonCal.startOfDay(selectedDate), SeasonCal.startOfDay(date)).coerceIn(-1, 1)
    // Closed before the jump so a gloss about the old day never stays open over the new one.
    writeGloss(gloss, null)
    viewModel.jumpCalendar(date)
}

/** Turns [offset] days from [selectedDate]. */
internal fun turnBy(
    selectedDate: Instant,
    viewModel: SeasonViewModel,
    pageEdge: MutableIntState,
    gloss: MutableState<BiographyGloss?>,
    offset: Int,
) = turnTo(selectedDate, viewModel, pageEdge, gloss, SeasonCal.addDays(selectedDate, offset))

/** The top bar's turn: back to [baseNow]'s day. */
internal fun almanacTurnTo(
    selectedDate: Instant,
    viewModel: SeasonViewModel,
    pageEdge: MutableIntState,
    gloss: MutableState<BiographyGloss?>,
    baseNow: Instant,
) = turnTo(selectedDate, viewModel, pageEdge, gloss, baseNow)

internal fun writeGloss(gloss: MutableState<BiographyGloss?>, value: BiographyGloss?) {
    // Writes only when the value differs, which avoids a state write, and the recomposition it
    // would cause, for an equal gloss.
    if (gloss.value != value) gloss.value = value
}

internal fun readSelectedHour(state: MutableIntState): Int = state.intValue

internal fun writeSelectedHour(state: MutableIntState, hour: Int) {
    state.intValue = hour
}

internal fun readShowsStars(state: MutableState<Boolean>): Boolean = state.value

internal fun writeShowsStars(state: MutableState<Boolean>, shown: Boolean) {
    state.value = shown
}

/**
 * Rubber-band damping: the shown offset grows with [offset] but never reaches [dimension]; zero
 * when either is not positive.
 */
internal fun almanacRubberBand(offset: Float, dimension: Float): Float {
    // A zero or negative offset, or a viewport with no size, gives no displacement.
    if (offset <= 0f || dimension <= 0f) return 0f
    // The result approaches the dimension but never reaches it. With a dimension of 1000, an
    // offset of 200 gives 1000 × (1 − 1/1.11) ≈ 99, and an offset of 1000 gives 1000 × (1 −
    // 1/1.55) ≈ 355.
    return (1f - 1f / (offset * 0.55f / dimension + 1f)) * dimension
}

/**
 * The pull past the top of [scrollState]: drags beyond the top accumulate as the raw offset, a
 * drag back up spends it first, and a release springs it back.
 */
@Composable
internal fun rememberAlmanacPull(scrollState: ScrollState, viewportHeightPx: Float): AlmanacPull {
    // Remembered without keys, so the accumulated pull survives when the connection below is
    // rebuilt for a new scroll state or viewport height.
    val raw = remember { mutableFloatStateOf(0f) }
    return remember(scrollState, viewportHeightPx) {
        val preFling = AlmanacPullPreFling(raw)
        val connection = object : NestedScrollConnection {
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                // An upward drag (negative y) while a pull is active spends the pull before the
                // list scrolls. With raw at 30 and available at -50, used is -30, raw drops to 0,
                // and the remaining -20 goes to the scroll.
                if (available.y < 0f && raw.floatValue > 0f) {
                    val used = maxOf(available.y, -raw.floatValue)
                    raw.floatValue += used
                    return Offset(0f, used)
                }
                return Offset.Zero
            }

            override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
                // Runs only for the downward delta the scroll could not use, which happens at the
                // top. Restricting it to UserInput keeps fling leftovers from adding to the pull.
                if (available.y > 0f && source == NestedScrollSource.UserInput) {
                    raw.floatValue += available.y
                    return Offset(0f, available.y)
                }
                return Offset.Zero
            }

            override suspend fun onPreFling(available: Velocity): Velocity {
                // Returns zero consumed velocity, so the fling still reaches the scroll while the
                // pull animates back.
                if (raw.floatValue > 0f) preFling.animateRaw()
                return Velocity.Zero
            }
        }
        AlmanacPull(raw, viewportHeightPx, connection)
    }
}

internal fun isFirst(state: MutableState<Boolean>): Boolean = state.value

internal fun setFirst(state: MutableState<Boolean>, first: Boolean) {
    state.value = first
}
