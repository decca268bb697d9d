/*
 * Builds all the state the Ask tab needs and hands it to AskTabPageBoxContent, which is invoked
 * inside a full-size BoxWithConstraints. The feed model is remembered once, and its column, paging
 * and category flows are collected as Compose state. The remaining holders are remembered once and
 * passed down, so the box content and the effect bodies share them. The top-level functions
 * package effect bodies in the suspend CoroutineScope form that a LaunchedEffect block takes. The
 * profile and retap bodies compare a token with a last-seen holder, so each change is handled only
 * once however often the body runs.
 */
package com.belnorel.app.feature.ask

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import com.belnorel.app.core.LocalAppSession
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.AppSession
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.design.localAppSafeInsets
import com.belnorel.app.design.localReduceMotion
import com.belnorel.app.feature.ask.chat.askSelectedPetKind
import com.belnorel.app.feature.mindtrace.data.MoodJournalStore
import com.belnorel.app.feature.today.scene.TodaySeasonScene
import java.time.ZonedDateTime
import kotlinx.coroutines.CoroutineScope

/** The Ask tab page: builds the feed state and hands it to [AskTabPageBoxContent]. */
@Composable
fun AskTabPage(
    profile: HomeProfile,
    isTabSelected: Boolean,
    tabIndex: Int,
    isProfilePickerPresented: Boolean,
    onTapProfilePicker: () -> Unit,
    onCreateProfile: () -> Unit,
    session: AppSession = LocalAppSession.current,
    feedModel: AskFeedModel? = null,
    keepAlive: Boolean = true,
    flow: AskFlow? = null,
) {
    // Preview profiles ask for the shared catalog, as preheatAskDeck does.
    val activeProfileID = profile.takeUnless { it.isPreview }?.id
    // remember has no key, so the feed is built only once; a later profile reaches it through
    // profileEffect's changeProfile, not through a new model. A preview profile gives a null id
    // here.
    val feed = remember { feedModel ?: AskFeedModel(activeProfileID) }
    val userSession = session.userSession.collectAsState()
    // Effects that keep running read these holders, so they see the latest profile id and session
    // without restarting; a null id is read as "".
    val currentActiveProfileID = rememberUpdatedState(activeProfileID ?: "")
    val currentUserSession = rememberUpdatedState(userSession.value)
    val scope = rememberCoroutineScope()
    // Seeded once from the parameter; because remember has no key, a different flow passed on a
    // later composition does not replace the held value.
    val flowState = remember { mutableStateOf(flow) }
    // The catalog is loaded only when no feed model was passed in, and the tab index serves as the
    // retap token that retapEffect compares.
    val content = AskTabPageBoxContent(
        feed = feed,
        density1 = LocalDensity.current.density,
        scroll = rememberScrollState(),
        loadsCatalog = feedModel == null,
        activeProfileID = activeProfileID,
        currentActiveProfileID = currentActiveProfileID,
        currentUserSession = currentUserSession,
        scope = scope,
        profile = profile,
        userSession = userSession,
        retapToken = tabIndex,
        reduceMotion = localReduceMotion.current,
        isActive = isTabSelected,
        topInset = localAppSafeInsets.current.top.value,
        season = remember { TodaySeasonScene.make(ZonedDateTime.now()) },
        isProfilePickerPresented = isProfilePickerPresented,
        onToggleProfilePicker = onTapProfilePicker,
        onCreateProfile = onCreateProfile,
        pullRawPx = remember { mutableFloatStateOf(0f) },
        isRefreshing = remember { mutableStateOf(false) },
        refreshHold = remember { mutableFloatStateOf(0f) },
        transientEnter = remember { mutableStateOf<AnimationSpec<Float>?>(null) },
        isAtTop = remember { mutableStateOf(true) },
        generation = feed.generation.collectAsState(),
        pageTurnArmed = remember { mutableStateOf(true) },
        footerContentY = remember { mutableFloatStateOf(0f) },
        bubbleHint = remember { mutableStateOf<String?>(null) },
        bubbleBlink = remember { mutableStateOf(false) },
        leftColumn = feed.leftColumn.collectAsState(),
        rightColumn = feed.rightColumn.collectAsState(),
        isLoadingMore = feed.isLoadingMore.collectAsState(),
        hidingIDs = remember { mutableStateOf(emptySet<String>()) },
        flow = flowState,
        pageNumber = feed.pageNumber.collectAsState(),
        category = feed.category.collectAsState(),
        petKind = remember { askSelectedPetKind() },
        moodStore = MoodJournalStore.shared,
    )
    // The box content is a function of the BoxWithConstraints scope, so it can read the measured
    // constraints.
    BoxWithConstraints(Modifier.fillMaxSize()) { content(this) }
}

/**
 * Converts pixels to density-independent units, for example 300 px at density 2.5 gives 120.
 */
internal fun toPt(density: Float, px: Float): Float = px / density

/**
 * Wraps PrepareFeedEffect for the given column width, so a new width gives a new effect body.
 */
internal fun widthEffect(feed: AskFeedModel, columnWidth: Float): suspend CoroutineScope.() -> Unit =
    PrepareFeedEffect(feed, columnWidth)

internal fun pageTurnEffect(pageTurnArmed: MutableState<Boolean>): suspend CoroutineScope.() -> Unit =
    ArmPageTurnEffect(pageTurnArmed)

/**
 * Takes the density so that ScrollTopWatcher can compare the scroll offset in the same units as
 * the rest of the layout.
 */
internal fun scrollEffect(scroll: ScrollState, density: Float, isAtTop: MutableState<Boolean>): suspend CoroutineScope.() -> Unit =
    ScrollTopWatcher(scroll, density, isAtTop)

/**
 * The id and session are read through State holders at the moment the body runs, not when the
 * lambda is created.
 */
internal fun catalogEffect(
    feed: AskFeedModel,
    scope: CoroutineScope,
    currentActiveProfileID: State<String>,
    currentUserSession: State<UserSession?>,
    isAtTop: MutableState<Boolean>,
): suspend CoroutineScope.() -> Unit = {
    AskTabPageBoxContent.refreshCatalog(feed, scope, currentActiveProfileID, currentUserSession, isAtTop)
}

/** A new profile swaps the feed onto that profile's catalog. */
internal fun profileEffect(
    profile: HomeProfile,
    activeProfileID: String?,
    feed: AskFeedModel,
    lastSeenProfileID: MutableState<String>,
    userSession: State<UserSession?>,
): suspend CoroutineScope.() -> Unit = {
    if (lastSeenProfileID.value != profile.id) {
        // The id is stored before the feed is switched, so a second run for the same profile is a
        // no-op. For example, going from "a" to "b" switches once. A preview profile still
        // triggers the switch, but passes a null id.
        lastSeenProfileID.value = profile.id
        feed.changeProfile(activeProfileID)
        // Warms the deck service with the current session and the same id that the feed now uses.
        AskDeckService.shared.warm(userSession.value, activeProfileID)
    }
}

/** Tapping the selected tab again: scroll up, or refresh when already at the top. */
internal fun retapEffect(
    retapToken: Int,
    scroll: ScrollState,
    lastSeenRetap: MutableIntState,
    isAtTop: MutableState<Boolean>,
    feed: AskFeedModel,
    scope: CoroutineScope,
    transientEnter: MutableState<AnimationSpec<Float>?>,
): suspend CoroutineScope.() -> Unit = {
    if (lastSeenRetap.intValue != retapToken) {
        // Each new tab index counts as one retap; a recomposition with the same index does
        // nothing.
        lastSeenRetap.intValue = retapToken
        if (isAtTop.value) {
            // At the top, the refresh runs inside a 300 ms transient animation set on
            // transientEnter.
            AskTabPageBoxContent.animateTransient(scope, transientEnter, 300) { feed.refresh() }
        } else {
            // Runs the scroll-to-top body inline in this effect's own coroutine.
            ScrollToTopEffect(scroll).invoke(this)
        }
    }
}

/**
 * Forwards everything to FooterPageTurnWatcher, which receives the viewport height and the shared
 * arm and refresh flags.
 */
internal fun layoutEffect(
    scroll: ScrollState,
    footerContentY: MutableFloatState,
    density: Float,
    viewportHeight: Float,
    feed: AskFeedModel,
    scope: CoroutineScope,
    pageTurnArmed: MutableState<Boolean>,
    isRefreshing: MutableState<Boolean>,
    reduceMotion: Boolean,
): suspend CoroutineScope.() -> Unit =
    FooterPageTurnWatcher(scroll, footerContentY, density, viewportHeight, feed, scope, pageTurnArmed, isRefreshing, reduceMotion)

/**
 * isActive is captured when the lambda is built, so a changed value only takes effect through a
 * new lambda.
 */
internal fun hintEffect(isActive: Boolean, bubbleHint: MutableState<String?>): suspend CoroutineScope.() -> Unit =
    { runBubbleHint(isActive, bubbleHint) }

internal fun blinkEffect(isActive: Boolean, reduceMotion: Boolean, bubbleBlink: MutableState<Boolean>): suspend CoroutineScope.() -> Unit =
    { runBubbleBlink(isActive, reduceMotion, bubbleBlink) }
