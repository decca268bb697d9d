package com.belnorel.app.feature.today

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.memory.TodayFirstVisitStage
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.LocalAppSession
import com.belnorel.app.feature.season.ScheduleMemoEntryContext
import com.belnorel.app.feature.season.SeasonSolarTerm
import com.belnorel.app.feature.season.SeasonSolarTermCalendar
import com.belnorel.app.feature.today.model.HomeToolRoute
import com.belnorel.app.feature.today.model.InMemoryTodayKeyValueStore
import com.belnorel.app.feature.today.model.PreferencesTodayKeyValueStore
import com.belnorel.app.feature.today.model.TodayBubbleLine
import com.belnorel.app.feature.today.model.TodayComposer
import com.belnorel.app.feature.today.model.TodayDaypart
import com.belnorel.app.feature.today.model.TodayFeeling
import com.belnorel.app.feature.today.model.TodayLocalMemory
import com.belnorel.app.feature.today.model.TodayPhenology
import com.belnorel.app.feature.today.model.TodayPlace
import com.belnorel.app.feature.today.model.TodayTone
import com.belnorel.app.feature.today.poetry.PoetryTodayFeed
import com.belnorel.app.feature.today.scene.TodaySeasonScene
import com.belnorel.app.feature.today.support.LocalTodayReduceMotion
import com.belnorel.app.feature.today.support.TodayCal
import com.belnorel.app.feature.today.wendao.WenDaoEpisode
import com.belnorel.app.feature.today.wendao.WenDaoHomeContent
import com.belnorel.app.shared.AppLightInteractionStore
import com.belnorel.app.shared.rememberTopPullStretch
import java.time.Instant
import kotlinx.coroutines.delay

/**
 * 今日 Tab：院景、首访/拨盘与卡片、听书架，外加场所抽屉、节气皮肤选择与提示条。
 */
@Composable
fun TodayView(
    selectedProfile: HomeProfile,
    profileCount: Int,
    selectedRecommendation: WenDaoEpisode,
    wenDaoContent: WenDaoHomeContent,
    onRefreshRecommendations: () -> Boolean,
    currentPodcastEpisode: WenDaoEpisode?,
    isPodcastPlaying: Boolean,
    isVisible: Boolean,
    embedded: Boolean,
    onOpenTool: (HomeToolRoute) -> Unit,
    onOpenProfileArchive: () -> Unit,
    onOpenBiographyChapter: (BiographyChapter?) -> Unit,
    onOpenFamilyArchive: () -> Unit,
    onOpenSeasonTab: () -> Unit,
    onOpenScheduleMemo: (ScheduleMemoEntryContext) -> Unit,
    onOpenPoetry: (Int) -> Unit,
    onCreateProfile: () -> Unit,
    onPlayEpisode: (WenDaoEpisode) -> Unit,
    onPresentPlayer: () -> Unit,
) {
    // The in-memory store is only the fallback; the tab keeps its day memory in the app's preferences.
    remember {
        if (TodayLocalMemory.store is InMemoryTodayKeyValueStore) TodayLocalMemory.store = PreferencesTodayKeyValueStore
        TodayFirstVisitMemory.bootstrapForProcess()
    }
    val session = LocalAppSession.current
    val profiles = session.profiles.collectAsState()
    val scope = rememberCoroutineScope()
    val lightStore = remember { AppLightInteractionStore() }
    val hasFormalProfile = profileCount > 0 && !selectedProfile.isPreview
    val clock = remember { mutableStateOf(TodayCal.now()) }
    LaunchedEffect(isVisible) {
        while (isVisible) {
            clock.value = TodayCal.now()
            delay(60_000)
        }
    }
    val zoned = TodayCal.zoned(clock.value)
    val dayKey = TodayCal.dayKey(clock.value)
    val skinTerm = remember { mutableStateOf<SeasonSolarTerm?>(TodayLocalMemory.seasonSkin) }
    val todaySeason = remember(dayKey) { TodaySeasonScene.make(zoned) }
    val season = remember(todaySeason, skinTerm.value) { skinTerm.value?.let { TodaySeasonScene.make(it, 0) } ?: todaySeason }
    val phenology = remember(dayKey) { TodayPhenology.make(zoned) }
    val daypart = TodayDaypart.current(zoned)
    val tone = TodayTone.dawn
    val feeling = remember { mutableStateOf<TodayFeeling?>(TodayLocalMemory.feeling()) }
    val hasViewedTodayReference = remember(selectedProfile.id, dayKey) {
        mutableStateOf(TodayLocalMemory.hasViewedTodayReference(selectedProfile.id))
    }
    val firstVisitStage = remember { mutableStateOf<TodayFirstVisitStage?>(TodayFirstVisitMemory.stage) }
    LaunchedEffect(hasFormalProfile) {
        TodayFirstVisitMemory.markReturningUserIfNeeded(hasFormalProfile)
        firstVisitStage.value = TodayFirstVisitMemory.stage
    }
    val isFirstVisit = firstVisitStage.value.let { it != null && it != TodayFirstVisitStage.done }
    val greetingIndex = remember { mutableIntStateOf(0) }
    val greetingSince = remember { mutableStateOf(TodayCal.now()) }
    val bubbleLine = remember { mutableStateOf<TodayBubbleLine?>(null) }
    val bubbleSince = remember { mutableStateOf(TodayCal.now()) }
    val bubbleKey = remember { mutableStateOf("") }
    val bubbleTapToken = remember { mutableIntStateOf(0) }
    val dialPulse = remember { mutableIntStateOf(0) }
    val sealLanding = remember { mutableStateOf(false) }
    val selectedPlace = remember { mutableStateOf<TodayPlace?>(null) }
    val feelingReply = remember { mutableStateOf<String?>(null) }
    val showSeasonPicker = remember { mutableStateOf(false) }
    val oneThingAnchorY = remember { mutableStateOf<Float?>(null) }
    val poetryPicks = remember { mutableStateOf<List<PoetryTodayPick>>(emptyList()) }
    val bodyHeightPx = remember { mutableStateOf<Float?>(null) }
    LaunchedEffect(dayKey) {
        poetryPicks.value = try { PoetryTodayFeed.randomPicks(3) } catch (e: kotlinx.coroutines.CancellationException) { throw e } catch (_: Exception) { emptyList() }
    }
    LaunchedEffect(feelingReply.value) {
        if (feelingReply.value != null) {
            delay(2_400)
            feelingReply.value = null
        }
    }
    val bubbleLines = when {
        !isFirstVisit -> listOfNotNull(bubbleLine.value)
        firstVisitStage.value == TodayFirstVisitStage.greeting ->
            TodayFirstVisitGreeting.lines(phenology).let { listOf(it[greetingIndex.intValue.coerceIn(0, it.lastIndex)]) }
        firstVisitStage.value == TodayFirstVisitStage.dial -> listOf(TodayFirstVisitGreeting.dialLine)
        else -> listOf(TodayFirstVisitGreeting.inviteLine)
    }
    val leadEpisode = selectedRecommendation
    val currentEpisode = currentPodcastEpisode ?: leadEpisode
    val todayComposer = TodayComposer(
        daypart = daypart,
        profileName = selectedProfile.name,
        hasFormalProfile = hasFormalProfile,
        formalProfileCount = profileCount,
        phenology = phenology,
        feeling = feeling.value,
        currentEpisodeTitle = currentPodcastEpisode?.title,
        leadEpisodeTitle = leadEpisode.title,
        hasViewedTodayReference = hasViewedTodayReference.value,
    )
    val draft = TodayViewPorts.scheduleDraft(session.userSession.collectAsState().value, selectedProfile.id)
    val oneThingContext = TodayOneThingContext(
        date = clock.value,
        daypart = daypart,
        profile = selectedProfile,
        hasFormalProfile = hasFormalProfile,
        familyProfiles = profiles.value.filter { !it.isPreview && it.id != selectedProfile.id },
        feeling = feeling.value,
        phenology = phenology,
        term = SeasonSolarTermCalendar.shared.context(clock.value),
        currentEpisodeTitle = currentPodcastEpisode?.title,
        leadEpisodeTitle = leadEpisode.title,
        poem = poetryPicks.value.firstOrNull(),
        scheduleDraftActivity = draft.activity,
        hasScheduleDraft = draft.exists,
    )
    val formal = profiles.value.filter { !it.isPreview }
    val switchPosition = formal.indexOfFirst { it.id == selectedProfile.id }.coerceAtLeast(0) to formal.size
    val groundTop = remember(season) { derivedStateOf { season.look.groundTop } }
    val collapse = remember { Animatable(0f) }
    val scroll = rememberScrollState()
    val pullStretch = rememberTopPullStretch(scroll)
    val sceneHeight = (LocalConfiguration.current.screenHeightDp * 0.62f).dp
    Box(Modifier.fillMaxSize().background(tone.sheetDeep)) {
        Column(Modifier.fillMaxSize().nestedScroll(pullStretch.connection).verticalScroll(scroll)) {
            TodayViewColumnContent(
                sceneHeight = sceneHeight,
                sceneValue = 0f,
                courtyardCollapsed = false,
                pullStretch = pullStretch,
                topInset = if (embedded) 0.dp else 44.dp,
                season = season,
                tone = tone,
                bubbleLines = bubbleLines,
                isFirstVisit = isFirstVisit,
                isActive = isVisible,
                reduceMotion = LocalTodayReduceMotion.current,
                launchSceneFrozen = false,
                todayComposer = todayComposer,
                phenology = phenology,
                hasFormalProfile = hasFormalProfile,
                profile = selectedProfile,
                onOpenTool = onOpenTool,
                onOpenProfileArchive = onOpenProfileArchive,
                onCreateProfile = onCreateProfile,
                onOpenFamilyArchive = onOpenFamilyArchive,
                onOpenSeasonTab = onOpenSeasonTab,
                currentEpisode = currentEpisode,
                onOpenPlayer = onPresentPlayer,
                leadEpisode = leadEpisode,
                onPlayPodcast = onPlayEpisode,
                onOpenBiography = onOpenBiographyChapter,
                collapse = collapse,
                switchPosition = switchPosition,
                oneThingContext = oneThingContext,
                onOpenPoetry = onOpenPoetry,
                onOpenScheduleMemo = onOpenScheduleMemo,
                lightStore = lightStore,
                scope = scope,
                profiles = profiles,
                session = session,
                groundTop = groundTop,
                greetingSince = greetingSince,
                bubbleLine = bubbleLine,
                bubbleSince = bubbleSince,
                sealLanding = sealLanding,
                clock = clock,
                skinTerm = skinTerm,
                firstVisitStage = firstVisitStage,
                greetingIndex = greetingIndex,
                bubbleTapToken = bubbleTapToken,
                selectedPlace = selectedPlace,
                hasViewedTodayReference = hasViewedTodayReference,
                feelingReply = feelingReply,
                showSeasonPicker = showSeasonPicker,
                oneThingAnchorY = oneThingAnchorY,
                poetryPicks = poetryPicks,
                feeling = feeling,
                bubbleKey = bubbleKey,
                dialPulse = dialPulse,
                bodyHeightPx = bodyHeightPx,
                wenDaoContent = wenDaoContent,
                onRefreshWenDaoRecommendations = onRefreshRecommendations,
            )
        }
        TodayPlaceContent(
            selectedPlace, tone, scope, hasFormalProfile, selectedProfile, onOpenTool, onOpenProfileArchive,
            onCreateProfile, onOpenFamilyArchive, onOpenSeasonTab, currentEpisode, onPresentPlayer, leadEpisode,
            onPlayEpisode, selectedPlace, hasViewedTodayReference, feelingReply,
        ).Content()
        if (showSeasonPicker.value) SeasonPickerSheetContent(season, todaySeason.term, skinTerm, showSeasonPicker)
        TodayToastHost(feelingReply.value, tone, 96.dp)
    }
}
