/*
 * Lays out the Today screen inside a column: a scene header, the body, a fading overlay and a
 * closing spacer, in that order. The caller owns many MutableState holders, and this function
 * reads them to derive display values. It wraps writes back into those holders, plus navigation,
 * in remembered lambdas. It then hands values and lambdas positionally to SceneHeader and
 * BodyContent. Most tool-opening paths funnel into openPlaceTool with the same argument list and
 * differ only in the TodayPlaceTool they pass.
 */
package com.belnorel.app.feature.today

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.memory.TodayFirstVisitStage
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.AppSession
import com.belnorel.app.design.easeInOut
import com.belnorel.app.feature.season.ScheduleMemoEntryContext
import com.belnorel.app.feature.season.SeasonChineseCalendar
import com.belnorel.app.feature.season.SeasonSolarTerm
import com.belnorel.app.feature.today.model.HomeToolRoute
import com.belnorel.app.feature.today.model.TodayBubbleLine
import com.belnorel.app.feature.today.model.TodayComposer
import com.belnorel.app.feature.today.model.TodayFeeling
import com.belnorel.app.feature.today.model.TodayLocalMemory
import com.belnorel.app.feature.today.model.TodayPhenology
import com.belnorel.app.feature.today.model.TodayPlace
import com.belnorel.app.feature.today.model.TodayPlaceTool
import com.belnorel.app.feature.today.model.TodayTickerItem
import com.belnorel.app.feature.today.model.TodayTone
import com.belnorel.app.feature.today.scene.TodaySeasonScene
import com.belnorel.app.feature.today.support.TodayCal
import com.belnorel.app.feature.today.wendao.WenDaoEpisode
import com.belnorel.app.feature.today.wendao.WenDaoHomeContent
import com.belnorel.app.shared.AppLightInteractionStore
import com.belnorel.app.shared.TopPullStretchState
import com.belnorel.app.shell.HomeShellMetrics

import java.time.Instant

import kotlinx.coroutines.CoroutineScope

/**
 * Takes hoisted state as MutableState or MutableIntState parameters so that callbacks created here
 * can write into state that the caller keeps across recompositions.
 */
@Composable
internal fun ColumnScope.TodayViewColumnContent(
    sceneHeight: Dp,
    sceneValue: Float,
    courtyardCollapsed: Boolean,
    pullStretch: TopPullStretchState,
    topInset: Dp,
    season: TodaySeasonScene,
    tone: TodayTone,
    bubbleLines: List<TodayBubbleLine>,
    isFirstVisit: Boolean,
    isActive: Boolean,
    reduceMotion: Boolean,
    launchSceneFrozen: Boolean,
    todayComposer: TodayComposer,
    phenology: TodayPhenology,
    hasFormalProfile: Boolean,
    profile: HomeProfile,
    onOpenTool: (HomeToolRoute) -> Unit,
    onOpenProfileArchive: () -> Unit,
    onCreateProfile: () -> Unit,
    onOpenFamilyArchive: () -> Unit,
    onOpenSeasonTab: () -> Unit,
    currentEpisode: WenDaoEpisode,
    onOpenPlayer: () -> Unit,
    leadEpisode: WenDaoEpisode,
    onPlayPodcast: (WenDaoEpisode) -> Unit,
    onOpenBiography: (BiographyChapter?) -> Unit,
    collapse: Animatable<Float, AnimationVector1D>,
    switchPosition: Pair<Int, Int>,
    oneThingContext: TodayOneThingContext,
    onOpenPoetry: (Int) -> Unit,
    onOpenScheduleMemo: (ScheduleMemoEntryContext) -> Unit,
    lightStore: AppLightInteractionStore,
    scope: CoroutineScope,
    profiles: State<List<HomeProfile>>,
    session: AppSession,
    groundTop: State<Color>,
    greetingSince: MutableState<Instant>,
    bubbleLine: MutableState<TodayBubbleLine?>,
    bubbleSince: MutableState<Instant>,
    sealLanding: MutableState<Boolean>,
    clock: MutableState<Instant>,
    skinTerm: MutableState<SeasonSolarTerm?>,
    firstVisitStage: MutableState<TodayFirstVisitStage?>,
    greetingIndex: MutableIntState,
    bubbleTapToken: MutableIntState,
    selectedPlace: MutableState<TodayPlace?>,
    hasViewedTodayReference: MutableState<Boolean>,
    feelingReply: MutableState<String?>,
    showSeasonPicker: MutableState<Boolean>,
    oneThingAnchorY: MutableState<Float?>,
    poetryPicks: MutableState<List<PoetryTodayPick>>,
    feeling: MutableState<TodayFeeling?>,
    bubbleKey: MutableState<String>,
    dialPulse: MutableIntState,
    bodyHeightPx: MutableState<Float?>,
    wenDaoContent: WenDaoHomeContent,
    onRefreshWenDaoRecommendations: () -> Boolean,
) {
    // The pull distance is wrapped in a lambda, so pullStretch.pullPx is read only when the header
    // calls it, not while this column composes. The lambda is rebuilt only when the pullStretch
    // instance changes.
    val pullPx = androidx.compose.runtime.remember(pullStretch) {
        { pullStretch.pullPx }
    }
    val ground = groundTop.value
    val bubbles = bubbleLines
    // Greeting timing during the first visit, bubble timing otherwise
    val shownSince = if (isFirstVisit) greetingSince.value else if (bubbleLine.value == null) null else bubbleSince.value
    // During the first visit the greeting never times out (positive infinity); otherwise
    // SceneHeader receives 20.0 as the bubble duration.
    val bubbleDuration = if (isFirstVisit) Double.POSITIVE_INFINITY else 20.0
    val firstVisit = isFirstVisit
    val know = sealLanding.value
    // The ticker stays empty for the whole first visit; otherwise its items come from the composer
    // for the current clock value converted to a zoned time.
    val tickerActive = if (firstVisit) emptyList() else todayComposer.tickerItems(TodayCal.zoned(clock.value))
    val lunar = SeasonChineseCalendar.lunarText(clock.value)
    val hasSkinTerm = skinTerm.value != null
    // Once any skin term is chosen, the label uses the current season's term name with a fixed
    // suffix rather than a name from the chosen term; with none chosen, a fixed default label is
    // used.
    val skinTermLabel = skinTerm.value?.let { season.term.termName + "的样子" } ?: "跟随今天"
    val tmpPhenology = phenology
    val tmpFormalProfile = hasFormalProfile
    // A first-visit tap advances the greeting; afterwards a tap only bumps bubbleTapToken, and
    // only while a bubble line is showing. BodyContent sees the new token value, since it is read
    // below. Keyed on isFirstVisit and phenology; the state holders are captured by reference.
    val onAmbientTap = androidx.compose.runtime.remember(isFirstVisit, phenology) {
        {
            if (isFirstVisit) advanceGreeting(isFirstVisit, phenology, firstVisitStage, greetingIndex, greetingSince) else if (bubbleLine.value != null) bubbleTapToken.intValue += 1
            // Ends the lambda with Unit so its type is () -> Unit whichever if branch runs.
            Unit
        }
    }
    val tmpProfile = profile
    // No keys, so this lambda is created once and always writes to the selectedPlace holder it
    // first captured.
    val onPickPlace = androidx.compose.runtime.remember {
        { place: TodayPlace ->
            selectedPlace.value = place
        }
    }
    // Rebuilt whenever profile data, an episode or any navigation callback changes, so
    // openPlaceTool never receives stale values. An Open destination forwards its tool unchanged.
    val onTickerTap = androidx.compose.runtime.remember(
        hasFormalProfile,
        profile,
        onOpenTool,
        onOpenProfileArchive,
        onCreateProfile,
        onOpenFamilyArchive,
        onOpenSeasonTab,
        currentEpisode,
        onOpenPlayer,
        leadEpisode,
        onPlayPodcast
    ) {
        { item: TodayTickerItem ->
            when (val destination = item.destination) {
                is TodayTickerItem.Destination.Open -> openPlaceTool(
                    onOpenTool,
                    hasFormalProfile,
                    onOpenProfileArchive,
                    onCreateProfile,
                    onOpenFamilyArchive,
                    onOpenSeasonTab,
                    currentEpisode,
                    onOpenPlayer,
                    leadEpisode,
                    onPlayPodcast,
                    profile,
                    hasViewedTodayReference,
                    feelingReply,
                    destination.tool
                )
            }
        }
    }
    // Logs the click before setting showSeasonPicker; this lambda only raises the flag.
    val onOpenSeasonPicker = androidx.compose.runtime.remember {
        {
            Analytics.click("top_chrome_show_season_picker")
            showSeasonPicker.value = true
        }
    }
    // Same key set and openPlaceTool call as the ticker handler, but always with the MindfulMoment
    // route.
    val onOpenPlaceTool = androidx.compose.runtime.remember(
        hasFormalProfile,
        profile,
        onOpenTool,
        onOpenProfileArchive,
        onCreateProfile,
        onOpenFamilyArchive,
        onOpenSeasonTab,
        currentEpisode,
        onOpenPlayer,
        leadEpisode,
        onPlayPodcast
    ) {
        {
            Analytics.click("top_chrome_open_place_tool_route")
            openPlaceTool(
                onOpenTool,
                hasFormalProfile,
                onOpenProfileArchive,
                onCreateProfile,
                onOpenFamilyArchive,
                onOpenSeasonTab,
                currentEpisode,
                onOpenPlayer,
                leadEpisode,
                onPlayPodcast,
                profile,
                hasViewedTodayReference,
                feelingReply,
                TodayPlaceTool.Route(HomeToolRoute.MindfulMoment)
            )
        }
    }
    // Passes null as the chapter, after logging the click.
    val onOpenBiographyTap = androidx.compose.runtime.remember(onOpenBiography) {
        {
            Analytics.click("top_action_open_biography")
            onOpenBiography(null)
        }
    }
    val onCreateProfileTap = androidx.compose.runtime.remember(onCreateProfile) {
        {
            Analytics.click("top_action_create_profile")
            onCreateProfile()
        }
    }
    // Same path as the place-tool handler above, but opens the season tab tool and logs a
    // different event name.
    val onOpenSeasonTabTool = androidx.compose.runtime.remember(
        hasFormalProfile,
        profile,
        onOpenTool,
        onOpenProfileArchive,
        onCreateProfile,
        onOpenFamilyArchive,
        onOpenSeasonTab,
        currentEpisode,
        onOpenPlayer,
        leadEpisode,
        onPlayPodcast
    ) {
        {
            Analytics.click("inscription_open_place_tool_season_tab")
            openPlaceTool(
                onOpenTool,
                hasFormalProfile,
                onOpenProfileArchive,
                onCreateProfile,
                onOpenFamilyArchive,
                onOpenSeasonTab,
                currentEpisode,
                onOpenPlayer,
                leadEpisode,
                onPlayPodcast,
                profile,
                hasViewedTodayReference,
                feelingReply,
                TodayPlaceTool.SeasonTab
            )
        }
    }
    // Arguments are positional, and several are adjacent Booleans, so their order must match
    // SceneHeader's parameter list exactly. The literal true is a fixed flag for this caller.
    SceneHeader(
        sceneHeight,
        sceneValue,
        courtyardCollapsed,
        pullPx,
        topInset,
        season,
        ground,
        tone,
        true,
        bubbles,
        shownSince,
        bubbleDuration,
        know,
        isActive,
        reduceMotion,
        launchSceneFrozen,
        tickerActive,
        tmpPhenology,
        lunar,
        tmpFormalProfile,
        hasSkinTerm,
        skinTermLabel,
        profile,
        onAmbientTap,
        onPickPlace,
        onTickerTap,
        onOpenSeasonPicker,
        onOpenPlaceTool,
        onOpenBiographyTap,
        onCreateProfileTap,
        onOpenSeasonTabTool
    )
    // Like pullPx, the Animatable's value is read only when BodyContent calls the lambda, not
    // during this composition.
    val collapseV = androidx.compose.runtime.remember(collapse) {
        { collapse.value }
    }
    // Reads groundTop again for the body, so header and body take the same value in one
    // composition.
    val bodyGround = groundTop.value
    val now0 = clock.value
    val stage = firstVisitStage.value
    // Reading intValue here makes this column recompose on each ambient tap, which passes the new
    // token down to BodyContent.
    val bubbleTap = bubbleTapToken.intValue
    val onAnchor = androidx.compose.runtime.remember {
        { y: Float ->
            oneThingAnchorY.value = y
        }
    }
    // The remember block calls bodyActionHandler and keeps the handler it returns, building it
    // again only when a key changes. It also receives the poetryPicks, clock and feelingReply
    // holders, which it can read or write directly.
    val onBodyAction = androidx.compose.runtime.remember(
        hasFormalProfile,
        profile,
        onOpenPoetry,
        onOpenTool,
        onOpenScheduleMemo,
        onOpenProfileArchive,
        onOpenBiography,
        onOpenFamilyArchive,
        onCreateProfile,
        onOpenSeasonTab,
        currentEpisode,
        onOpenPlayer,
        leadEpisode,
        onPlayPodcast
    ) {
        bodyActionHandler(
            onOpenPoetry,
            onOpenTool,
            onOpenScheduleMemo,
            onOpenProfileArchive,
            onOpenBiography,
            onOpenFamilyArchive,
            onCreateProfile,
            onOpenSeasonTab,
            hasFormalProfile,
            profile,
            hasViewedTodayReference,
            poetryPicks,
            clock,
            currentEpisode,
            onOpenPlayer,
            leadEpisode,
            onPlayPodcast,
            feelingReply
        )
    }
    // Persists the feeling and marks the guide as seen before updating the local state.
    val onPickFeeling = androidx.compose.runtime.remember {
        { item: TodayFeeling ->
            TodayLocalMemory.saveFeeling(item)
            TodayLocalMemory.hasSeenFeelingGuide = true
            feeling.value = item
        }
    }
    // The shown-since time resets only when the key changes. Picking key "a" twice keeps the first
    // timestamp, so the 20.0 duration is not restarted; then picking "b" sets it to
    // TodayCal.now(). The line itself is replaced every time.
    val onPickBubble = androidx.compose.runtime.remember {
        { line: TodayBubbleLine, key: String ->
            if (key != bubbleKey.value) {
                bubbleKey.value = key
                bubbleSince.value = TodayCal.now()
            }
            bubbleLine.value = line
            Unit
        }
    }
    // Dismissing a bubble only bumps dialPulse; whatever reacts to the pulse reads that counter.
    val onBubbleDismiss = androidx.compose.runtime.remember {
        {
            dialPulse.intValue += 1
            Unit
        }
    }
    // Built by lightInteractionHandler and rebuilt when profile, store or scope change; it also
    // receives the clock, greeting and first-visit stage holders.
    val onFirstVisitPick = androidx.compose.runtime.remember(profile, lightStore, scope) {
        lightInteractionHandler(profile, lightStore, scope, clock, greetingSince, firstVisitStage, sealLanding)
    }
    val onFirstVisitCreate = androidx.compose.runtime.remember(profile, onOpenTool) {
        profileTapHandler(profile, onOpenTool, clock)
    }
    // Ends the first-visit flow by moving the stage to done through setFirstVisitStage, which also
    // receives greetingSince.
    val onDismissFirstVisitKeep = androidx.compose.runtime.remember {
        {
            setFirstVisitStage(
                greetingSince,
                firstVisitStage,
                TodayFirstVisitStage.done
            )
        }
    }
    // Rebuilt when the profiles holder, the current profile or the session changes.
    val onSwitchProfile = androidx.compose.runtime.remember(profiles, profile, session) {
        profileSwitchHandler(session, profiles, profile)
    }
    // Marks the reference as viewed before navigating, so the flag is set even if navigation
    // leaves this screen.
    val onFirstVisitOpenTool = androidx.compose.runtime.remember(hasFormalProfile, profile, onOpenTool) {
        {
            markTodayReferenceViewed(hasFormalProfile, profile, hasViewedTodayReference)
            onOpenTool(HomeToolRoute.TodayReference)
        }
    }
    // Lets the first-visit body open any TodayPlaceTool through the same openPlaceTool path the
    // header uses.
    val onFirstVisitRouteIntercept = androidx.compose.runtime.remember(hasFormalProfile, profile, onOpenTool, onOpenProfileArchive, onCreateProfile, onOpenFamilyArchive, onOpenSeasonTab, currentEpisode, onOpenPlayer, leadEpisode, onPlayPodcast) {
        { tool: TodayPlaceTool ->
            openPlaceTool(onOpenTool, hasFormalProfile, onOpenProfileArchive, onCreateProfile, onOpenFamilyArchive, onOpenSeasonTab, currentEpisode, onOpenPlayer, leadEpisode, onPlayPodcast, profile, hasViewedTodayReference, feelingReply, tool)
            Unit
        }
    }
    // Stores the body's measured height in bodyHeightPx, which the caller can read back.
    val onMeasuredHeight = androidx.compose.runtime.remember {
        { height: Float ->
            bodyHeightPx.value = height
        }
    }
    // Also positional. onCreateProfile is passed raw here, while the header gets the
    // analytics-wrapped onCreateProfileTap.
    BodyContent(
        collapseV,
        tone,
        bodyGround,
        phenology,
        now0,
        firstVisit,
        stage,
        tmpFormalProfile,
        tmpProfile,
        switchPosition,
        oneThingContext,
        isActive,
        bubbleTap,
        onAnchor,
        onBodyAction,
        onPickFeeling,
        onPickBubble,
        onBubbleDismiss,
        onFirstVisitPick,
        onCreateProfile,
        onFirstVisitCreate,
        onDismissFirstVisitKeep,
        onOpenBiography,
        onSwitchProfile,
        onFirstVisitOpenTool,
        onFirstVisitRouteIntercept,
        reduceMotion,
        onMeasuredHeight
    )
    // The overlay is hidden for the whole first visit and fades in or out over 320 ms with the
    // shared easeInOut curve when isFirstVisit flips.
    AnimatedVisibility(
        visible = !isFirstVisit,
        enter = fadeIn(tween(320, easing = easeInOut)),
        exit = fadeOut(tween(320, easing = easeInOut))
    ) {
        WenDaoOverlayContent(
            wenDaoContent,
            tone,
            onPlayPodcast = onPlayPodcast,
            onPlayPoetry = onOpenPoetry,
            onRefreshRecommendations = onRefreshWenDaoRecommendations,
            poetryPicks = poetryPicks,
            feelingReply = feelingReply
        )
    }
    // Closes the column with a gap equal to the bottom tab bar height plus 33 dp.
    Spacer(
        Modifier.height(HomeShellMetrics.bottomTabBarHeight + 33.dp)
    )
}
