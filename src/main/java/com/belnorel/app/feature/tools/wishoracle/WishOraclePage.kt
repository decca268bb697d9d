/*
 * Builds the wish oracle page: it creates a WishOracleState per profile, keeps a day book and a
 * scroll state, and passes them all down to WishOracleBoxContent inside a full-size box. The day
 * book comes from the store's cache or, failing that, from a fetch; the scene model is then
 * derived from it and a time captured once. Scrolling feeds a collector on the oracle state, and
 * light feedback from that state is shown through AppLightCompletion, which writes its changes
 * back into the state.
 */
package com.belnorel.app.feature.tools.wishoracle

import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnorel.app.R
import com.belnorel.app.core.api.TodayDayBook
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.feature.today.reference.TodayReferenceDayBookStore
import com.belnorel.app.shared.AppLightCompletion
import com.belnorel.app.shared.AppLightInteractionStore
import com.belnorel.app.shared.rememberReduceMotion
import com.belnorel.app.shared.rememberTopPullStretch
import java.time.Instant
import kotlin.random.Random
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.drop

/**
 * Four ChoiceExample entries, each built from three strings.
 */
internal val choiceExamples = listOf(
    ChoiceExample("晚饭怎么解决", "点外卖", "自己做"),
    ChoiceExample("周末要不要出门", "出门", "在家"),
    ChoiceExample("这个邀约要不要接", "接", "不接"),
    ChoiceExample("现在做还是明天做", "现在做", "明天做"),
)

private val diagramTerms = setOf("本卦", "变卦", "动爻", "上卦", "下卦")

@Composable
fun WishOraclePage(
    profile: HomeProfile,
    environmentTint: Color,
    isProfilePickerPresented: Boolean,
    onToggleProfilePicker: () -> Unit,
    onDismiss: () -> Unit,
    onCreateProfile: () -> Unit,
    modifier: Modifier = Modifier,
    userSession: () -> UserSession? = WishOracleDefaults.userSession(),
    interactionStore: AppLightInteractionStore = AppLightInteractionStore.shared,
    catalog: WishOracleResourceCatalog = WishOracleResourceCatalog.shared(LocalContext.current),
    dailyStore: WishOracleDailyStore = remember(catalog) { WishOracleDailyStore(catalog = catalog) },
    dayBookStore: TodayReferenceDayBookStore = TodayReferenceDayBookStore.shared,
    now: () -> Instant = { Instant.now() },
    random: Random = Random.Default,
    sceneContent: @Composable (WishOracleSceneArgs) -> Unit = {},
) {
    val scope = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current
    val reduceMotion = rememberReduceMotion()
    // Keyed only on profile id, daily store and interaction store, so a new catalog, clock, random
    // or scope alone does not rebuild the state; switching profile discards the old state and its
    // in-memory values.
    val state = remember(profile.id, dailyStore, interactionStore) {
        WishOracleState(
            profile = profile,
            dailyStore = dailyStore,
            lightStore = interactionStore,
            catalog = catalog,
            scope = scope,
            clock = now,
            random = random,
        )
    }.also {
        // Runs on every recomposition, so the state always sees the current reduce-motion flag and
        // focus manager without being rebuilt.
        it.reduceMotion = reduceMotion
        it.clearFocus = { focusManager.clearFocus() }
    }
    // No key, so registration is requested once each time this page enters composition.
    remember { WishOracleSymbols.ensureRegistered() }
    // Keyed on profile id, so a profile switch resets the book to null before the loading effect
    // below refills it; the State object itself is passed down, not just its value.
    val bookState = remember(profile.id) { mutableStateOf<TodayDayBook?>(null) }
    var book by bookState
    // Starts at 0f; this page owns the value and only hands the State to the box content.
    val scrimStep = remember { mutableStateOf(0f) }

    val listState = androidx.compose.foundation.rememberScrollState()
    val topPull = rememberTopPullStretch(listState)

    // Reruns whenever the state is rebuilt, so each new profile's state is synchronized once.
    LaunchedEffect(state) { state.synchronizeDailyState() }
    DisposableEffect(state) { onDispose { } }
    // Use the cached day book first; only fetch when none is cached and the profile has a birth time.
    LaunchedEffect(profile.id) {
        book = dayBookStore.cached(profile)
        // isNullOrEmpty treats a null and an empty birth time alike, so either one skips the
        // fetch.
        if (book != null || profile.apiBirthTime.isNullOrEmpty()) return@LaunchedEffect
        // Any failure other than cancellation leaves book null, and the scene is then not drawn.
        book = runCatching { dayBookStore.ensure(profile, session = userSession()) }
            .onFailure { if (it is CancellationException) throw it }
            .getOrNull()
    }
    LaunchedEffect(listState) {
        // drop(1) skips the value present at collection start, so only real scroll changes close
        // the gloss.
        snapshotFlow { listState.value }.drop(1).collect(WishOracleGlossCollector(state))
    }

    // Captured once and never refreshed, so the scene keeps the time of first composition; the
    // scene model below is rebuilt only when the book changes.
    val time = remember { now() }
    val sceneModel = remember(book, time) { WishOracleSceneModel.make(book, time) }
    // Passed down as a State rather than read here, so record changes recompose the readers below
    // instead of this whole page.
    val records = interactionStore.records.collectAsState()
    BoxWithConstraints(modifier = modifier.fillMaxSize().background(BiographyStyle.paperDeep)) {
        WishOracleBoxContent(
            scrollState = listState,
            pullStretch = topPull,
            profile = profile,
            isProfilePickerPresented = isProfilePickerPresented,
            onToggleProfilePicker = onToggleProfilePicker,
            onDismiss = onDismiss,
            onCreateProfile = onCreateProfile,
            sceneModel = sceneModel,
            oracleState = state,
            sceneNow = time,
            scene = sceneContent,
            bookState = bookState,
            lightRecordsState = records,
            scrimStepState = scrimStep,
        )
    }

    // The setter writes straight into state.lightFeedback, so clearing or replacing the feedback
    // here is seen by the oracle state.
    AppLightCompletion(state.lightFeedback, { state.lightFeedback = it }, BiographyStyle.vermilion)
}
