/*
 * Renders the direction-compass screen and its pieces: a live or locked heading, the measurement
 * controls, the saved-record list, the home-archive rows and a collapsible guide.
 * DirectionCompassPage owns the screen state and derives the displayed heading from the view
 * model, using a locked measurement first and otherwise the live dial rotation. It runs the
 * effects that start and stop the sensor and load the day book, reference and houses, then hands
 * everything, much of it as MutableState holders, to DirectionCompassPageLayers. The smaller
 * composables below read the same DirectionCompassViewModel and call back into it or into the
 * page's callbacks. rememberDirectionCompassViewModel ties a platform sensor wrapper and a
 * location-permission launcher to the composition, and stops all sensor updates when it leaves.
 */
package com.belnorel.app.feature.tools.directioncompass

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import com.belnorel.app.shared.AppLightFeedback
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.belnorel.app.core.LocalAppSession
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.LocalAppContentIsActive
import com.belnorel.app.design.LocalAppSafeInsets
import com.belnorel.app.design.easeInOut
import com.belnorel.app.feature.today.reference.TodayReferenceDayBookStore
import com.belnorel.app.shared.AppLightInteractionStore
import com.belnorel.app.shared.rememberReduceMotion
import com.belnorel.app.shared.rememberTopPullStretch
import java.util.concurrent.CancellationException
import kotlin.math.abs
import kotlin.math.max
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.AppTopBarMetrics
import com.belnorel.app.design.Haptics
import com.belnorel.app.design.TodayType
import com.belnorel.app.ink.InkTopBarBackButton
import com.belnorel.app.shared.AppLightInteractionKind
import com.belnorel.app.shared.TopBarProfile
import com.belnorel.app.shared.TopBarProfileChip
import java.util.Date
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp
import com.belnorel.app.core.api.TodayDayBook
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.graphics.Color
import com.belnorel.app.feature.season.support.ShrinkText
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.pointerInput
import com.belnorel.app.feature.profile.deps.BiographySealButton
import com.belnorel.app.feature.season.support.androidSemantics
import com.belnorel.app.design.pressable
import com.belnorel.app.design.withLineSpacing
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.widthIn
import androidx.compose.ui.text.font.FontWeight
import com.belnorel.app.core.util.trimmingWhitespacesAndNewlines
import com.belnorel.app.feature.season.support.BiographyChip
import com.belnorel.app.feature.season.support.BiographyChipStyle
import com.belnorel.app.feature.season.support.BiographyFlow
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.input.ImeAction
import com.belnorel.app.core.util.graphemeCount
import com.belnorel.app.core.util.graphemePrefix
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.feature.season.support.BiographyBalanced
import com.belnorel.app.feature.season.support.BiographyGentle
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import androidx.compose.foundation.layout.offset
import com.belnorel.app.core.analytics.Analytics
import androidx.compose.ui.draw.clip
import com.belnorel.app.design.plainClickable
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.ui.draw.rotate
import com.belnorel.app.design.easeOut
import com.belnorel.app.shared.SFSymbolIcon
import androidx.compose.foundation.layout.width
import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.ui.platform.LocalContext

/**
 * A percent-based corner radius of 50 rounds each end into a half circle, so the chips and house
 * buttons that use this shape are capsules at any height.
 */
private val CompassCapsule = RoundedCornerShape(50)

/**
 * Top-level compass screen. State that the layered content must both read and write is created
 * here as remembered MutableState objects and passed by reference. Writes made inside
 * DirectionCompassPageLayers, such as dial position, scroll requests or the delete candidate,
 * therefore reach this function's effects on the next recomposition. The view model defaults to
 * one remembered for this composition.
 */
@Composable
fun DirectionCompassPage(
    profile: HomeProfile,
    modifier: Modifier = Modifier,
    profilePickerPresented: Boolean = false,
    onToggleProfilePicker: () -> Unit = {},
    onDismiss: () -> Unit,
    onCreateProfile: () -> Unit = {},
    onOpenRelatedTool: () -> Unit = {},
    onOpenProfileBiography: () -> Unit = {},
    viewModel: DirectionCompassViewModel = rememberDirectionCompassViewModel(),
) {
    CompassSymbols.ensureRegistered()
    val session by LocalAppSession.current.userSession.collectAsState()
    val lightStore = AppLightInteractionStore.shared
    val isContentActive = LocalAppContentIsActive.current
    val reduceMotion = rememberReduceMotion()
    val safe = LocalAppSafeInsets.current
    val density = LocalDensity.current
    val focusManager = LocalFocusManager.current
    val dayBookStore = TodayReferenceDayBookStore.shared
    var headingHeightPx by remember { mutableFloatStateOf(0f) }
    // Seeded from the store's cache, so a day book already fetched for this profile appears on the
    // first frame; the profile.id effect below refreshes it.
    val dayBookState = remember { mutableStateOf(dayBookStore.cached(profile)) }
    var dayBook by dayBookState
    // The mountain index the scene is drawn for, or null while there is no heading. It is kept
    // apart from the raw heading so that the hysteresis effect below can hold it steady near
    // sector edges.
    val compassMountainIndexState = remember { mutableStateOf<Int?>(null) }
    var compassMountainIndex by compassMountainIndexState
    var smoothDayYang by remember { mutableStateOf<Int?>(null) }
    var masterScrollValue by remember { mutableStateOf<Int?>(null) }
    var isMeasureExpanded by remember { mutableStateOf(false) }
    var skyHour by remember { mutableStateOf<Double?>(null) }
    var shichenYang by remember { mutableStateOf<Int?>(null) }
    // A counter rather than a boolean: each increment is a new key for the scroll effect, so every
    // request to scroll to the measure block animates, even when the same request was made before.
    val scrollToMeasureTickState = remember { mutableIntStateOf(0) }
    var scrollToMeasureTick by scrollToMeasureTickState
    // The dial's top in the scroll content and its height, both in pixels. The layers write them
    // once laid out, and the scroll-to-measure effect reads them.
    val dialTopState = remember { mutableFloatStateOf(0f) }
    var dialTopPx by dialTopState
    val dialHeightState = remember { mutableFloatStateOf(0f) }
    var dialScrollViewportHeightPx by dialHeightState
    var lightBreathing by remember { mutableStateOf(false) }

    val scrollState = rememberScrollState()
    val stretch = rememberTopPullStretch(scrollState)
    val topBarProfile = remember(profile) { CompassTopBarProfile(profile) }
    val measurement = viewModel.lockedMeasurement
    // A locked measurement always wins, so the display freezes on what was locked. Otherwise the
    // heading is the negated dial rotation normalised by CompassAngle.normalize, used only when
    // the sensor both reports a heading and marks it available. Any other case gives null, and
    // every derived value below carries that null through.
    val currentHeading = if (measurement != null) {
        measurement.heading
    } else if (viewModel.heading.heading != null && viewModel.heading.isAvailable) {
        CompassAngle.normalize(-viewModel.dialRotation)
    } else {
        null
    }
    // The heading is doubled and rounded, so this key changes about every half degree: 45.2° gives
    // 90 and 45.4° gives 91. It keys the mountain effect, so that effect does not relaunch on
    // every sub-degree sensor tick.
    val hex64Index = currentHeading?.let { swiftRoundInt(it * 2.0) }
    val locationHexagram = currentHeading?.let { viewModel.reference.mountain(it) }
    val oppositeHexagram = currentHeading?.let { viewModel.reference.oppositeMountain(it) }
    val azimuth = currentHeading?.let { viewModel.reference.direction(it) }
    val isMeasurementLocked = measurement != null
    // Only these two statuses count as no sensor. Permission problems are handled by the tip
    // instead, so the measure block still shows its lock controls in that case.
    val headingUnavailable = viewModel.heading.status == CompassHeadingStatus.SensorUnavailable || viewModel.heading.status == CompassHeadingStatus.Error
    // Levelling does not gate locking when no level reading is available. When a level reading is
    // available, it must report canLock.
    val liningAvailable = !viewModel.level.isAvailable || viewModel.level.canLock
    // Accuracy counts as good only when it is finite, positive and at most 25; a null, NaN, zero,
    // negative or larger value yields false. Example: 18.0 gives true, while 30.0 gives false and
    // also triggers the interference tip.
    val accuracyRecommended = viewModel.heading.accuracy?.let { it.isFinite() && it > 0.0 && it <= 25.0 } ?: false
    val canLock = isMeasurementLocked || (viewModel.isHeadingStable && liningAvailable && currentHeading != null)

    // Keyed on Unit, so the sensor starts once when the page enters composition and stops when it
    // leaves; the lifecycle observer below covers pauses in between.
    DisposableEffect(Unit) {
        viewModel.startHeading()
        onDispose { viewModel.stopHeading() }
    }

    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Stops the heading on pause or stop and restarts it on resume, so the sensor does not run
    // while the screen is in the background. A new lifecycle or view model re-registers the
    // observer, and the old one is removed on dispose.
    DisposableEffect(lifecycle, viewModel) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                viewModel.startHeading()
            } else if (event == Lifecycle.Event.ON_STOP || event == Lifecycle.Event.ON_PAUSE) {
                viewModel.stopHeading()
            }
        }
        lifecycle.addObserver(observer)
        onDispose {
            lifecycle.removeObserver(observer)
        }
    }

    // Relaunched when the profile changes. The cache is read first, and a network fetch happens
    // only when nothing is cached and the profile has a non-empty API birth time. Profiles without
    // a birth time keep a null day book, and the UI falls back to its no-book texts.
    LaunchedEffect(profile.id) {
        dayBook = dayBookStore.cached(profile)
        if (dayBook == null) {
            val birthText = profile.apiBirthTime
            if (!birthText.isNullOrEmpty()) {
                try {
                    dayBook = dayBookStore.ensure(profile, session = session)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // keep the cached day book when the fetch fails
                }
            }
        }
    }

    // Reloads reference data and houses whenever the session value changes, including on the first
    // composition.
    LaunchedEffect(session) {
        viewModel.loadReference(profile.id, session)
        viewModel.loadHouses(session)
    }

    // Keeps the last seen activity flag so the effect can tell a real inactive-to-active
    // transition from the first launch. On the first launch previousActive already equals
    // isContentActive, so no extra reload happens.
    var previousActive by remember { mutableStateOf(isContentActive) }
    LaunchedEffect(isContentActive) {
        val becameActive = previousActive != isContentActive && isContentActive
        previousActive = isContentActive
        if (becameActive) {
            // Only this path passes true as the second argument; the reload after returning to the
            // content differs from the session-driven load above by that flag.
            viewModel.loadHouses(session, true)
        }
    }

    LaunchedEffect(hex64Index) {
        // Reads the exact currentHeading captured by this composition rather than the rounded key,
        // so the sector test uses the unrounded angle.
        val h = currentHeading
        if (h == null) {
            if (compassMountainIndex != null) compassMountainIndex = null
            return@LaunchedEffect
        }
        val idx = CompassAngle.mountainIndex(h)
        val prev = compassMountainIndex
        if (prev != null) {
            // stay on the current mountain until the heading moves clearly away from its centre
            val centerAngle = prev.toDouble() * 15.0
            if (abs(CompassAngle.shortestDelta(centerAngle, h)) <= 9.5) return@LaunchedEffect
        }
        // Writes only when the index differs, which avoids a state write and the recomposition it
        // would cause.
        if (prev == null || idx != prev) compassMountainIndex = idx
    }

    LaunchedEffect(scrollToMeasureTick) {
        // Tick 0 is the initial value, so the first composition does not scroll.
        if (scrollToMeasureTick == 0) return@LaunchedEffect
        // Aims to put the point 30% down the dial at 30% down the viewport. Example: dial top 900
        // px, dial height 600 px and viewport 2000 px give 900 + 180 − 600 = 480. A negative
        // result is clamped to 0 below.
        val target = dialTopPx + dialScrollViewportHeightPx * 0.3f - scrollState.viewportSize * 0.3f
        scrollState.animateScrollTo(
            value = max(target, 0f).toInt(),
            animationSpec = tween(400, easing = easeInOut),
        )
    }

    // The first match wins: permission problems, then no heading yet, then accuracy worse than 25,
    // then the view model refusing a lock. Null means no tip, and the measure block then uses its
    // default spoken hint.
    val tip = when {
        viewModel.heading.status == CompassHeadingStatus.PermissionDenied || viewModel.heading.status == CompassHeadingStatus.AuthorizationRequired ->
            viewModel.heading.message ?: "当前按磁北读数。"
        currentHeading == null -> "正在找北。把手机平放，离开金属桌面和磁吸壳。"
        viewModel.heading.accuracy?.let { it.isFinite() && it > 25.0 } ?: false -> "附近有磁场干扰。走开一点，或拿着手机画个八字。"
        !viewModel.canLockMeasurement -> "元气站起来，就能锁。"
        else -> null
    }

    // The sky colour eases over 800 ms toward the colour for the current day book and scene
    // mountain, so mountain changes fade in rather than jump.
    val sky by animateColorAsState(
        targetValue = CompassPainting.skyTop(dayBook, compassMountainIndex),
        animationSpec = tween(800, easing = easeInOut),
        label = "compassSkyTop",
    )

    // Holders for UI state that the layers set and read. They are remembered here so they survive
    // recompositions of the page; save() takes such a holder for the feedback it shows.
    val gloss = remember { mutableStateOf<CompassGloss?>(null) }
    val lightFeedback = remember { mutableStateOf<AppLightFeedback?>(null) }
    val noteFocused = remember { mutableStateOf(false) }
    val highlightedRecordID = remember { mutableStateOf<String?>(null) }
    val deleteCandidate = remember { mutableStateOf<CompassLocalMeasurementRecord?>(null) }
    val guideOpen = remember { mutableStateOf(false) }
    val scrimStep = remember { mutableFloatStateOf(0f) }
    // The layers receive a State that always holds the latest animated sky colour, rather than a
    // fixed Color value.
    val skyState = rememberUpdatedState(sky)
    BoxWithConstraints(
        modifier = modifier
            .fillMaxSize()
            .background(BiographyStyle.paperDeep),
    ) {
        // The result of DirectionCompassPageLayers is applied to this BoxWithConstraints scope, so
        // the layers work inside the box's constraints.
        DirectionCompassPageLayers(
            insets = safe,
            scrollState = scrollState,
            pullStretch = stretch,
            topBarProfile = topBarProfile,
            isProfilePickerPresented = profilePickerPresented,
            viewModel = viewModel,
            onDismiss = onDismiss,
            onCreateProfile = onCreateProfile,
            onToggleProfilePicker = onToggleProfilePicker,
            skyColor = skyState,
            displayedHeading = currentHeading,
            currentMountain = locationHexagram,
            currentDirection = azimuth,
            reduceMotion = reduceMotion,
            sceneMountainIndex = compassMountainIndexState,
            isSteady = viewModel.isHeadingStable,
            book = dayBookState,
            density = density,
            profile = profile,
            sensorUnavailable = headingUnavailable,
            dialTop = dialTopState,
            dialHeightPx = dialHeightState,
            locked = measurement,
            levelOK = liningAvailable,
            accuracyOK = accuracyRecommended,
            isLocked = isMeasurementLocked,
            readinessHint = tip,
            focusManager = focusManager,
            lightStore = lightStore,
            onOpenHomeArrangement = onOpenRelatedTool,
            lightFeedback = lightFeedback,
            noteFocused = noteFocused,
            onOpenBiography = onOpenProfileBiography,
            currentOpposite = oppositeHexagram,
            gloss = gloss,
            highlightedRecordID = highlightedRecordID,
            deleteCandidate = deleteCandidate,
            scrollToMeasureTick = scrollToMeasureTickState,
            guideOpen = guideOpen,
            scrimStep = scrimStep,
        )(this)
    }
}

/**
 * Looks up a target's display name by code; unknown codes fall back to the generic "一向".
 */
internal fun targetName(model: DirectionCompassViewModel, code: String): String = model.reference.target(code)?.name ?: "一向"

// Starts and stops the heading sensor with the lifecycle; events replayed while the observer is being added are ignored.
private fun DisposableEffectScope.observeHeadingLifecycle(
    lifecycle: Lifecycle,
    model: DirectionCompassViewModel
): DisposableEffectResult {
    var registering = true
    val observer = LifecycleEventObserver { _, event ->
        if (!registering) {
            when (event) {
                Lifecycle.Event.ON_START -> model.startHeading()
                Lifecycle.Event.ON_STOP -> model.stopHeading()
                else -> Unit
            }
        }
    }
    lifecycle.addObserver(observer)
    registering = false
    return onDispose {
        lifecycle.removeObserver(observer)
    }
}

/**
 * Focus is cleared first, so the note field gives up the keyboard before the locked paper that
 * holds it goes away.
 */
internal fun unlock(focusManager: FocusManager, model: DirectionCompassViewModel) {
    focusManager.clearFocus()
    model.unlockMeasurement()
}

/**
 * Plays haptic feedback only when the view model accepted the lock; a refused lock is silent.
 */
internal fun lock(model: DirectionCompassViewModel) {
    if (model.lockCurrentHeading()) {
        Haptics.impact(Haptics.Impact.Medium)
    }
}

/**
 * Saves the locked measurement through the view model. Only if that succeeds does it play a light
 * haptic, record the interaction for non-preview profiles and set the feedback shown on the page.
 * The record key joins the target code and the creation time in epoch seconds, for example
 * "house|<seconds>".
 */
internal fun save(
    focusManager: FocusManager,
    model: DirectionCompassViewModel,
    profile: HomeProfile,
    store: AppLightInteractionStore,
    feedbackState: MutableState<AppLightFeedback?>,
    measurement: CompassLockedMeasurement
) {
    focusManager.clearFocus()
    // A false return ends the call with no haptic, no record and no feedback.
    if (!model.saveLockedMeasurement()) {
        return
    }
    Haptics.impact(Haptics.Impact.Light)
    val name = targetName(model, measurement.targetCode)
    // The heading is formatted with zero decimals for the summary strings, while the locked paper
    // shows one decimal.
    val heading = CompassPageText.fixed(measurement.heading, 0) + "°"
    // Preview profiles are not recorded in the interaction store.
    if (!profile.isPreview) {
        store.record(
            AppLightInteractionKind.CompassRecord,
            profile.id,
            "${measurement.targetCode}|${measurement.createdAt.epochSecond}",
            "$name · 向${measurement.mountain.name}坐${measurement.oppositeMountain.name}",
            "${measurement.direction.name} · $heading · ${measurement.northReference.title}",
            measurement.targetCode,
            Date.from(measurement.createdAt)
        )
    }
    // Feedback is set for preview profiles too, so the confirmation still appears even though
    // nothing was recorded.
    feedbackState.value = AppLightFeedback(
        "已记下",
        "这一向，记住了",
        "$name · 向${measurement.mountain.name}坐${measurement.oppositeMountain.name} · $heading",
        "scope"
    )
}

/**
 * Top bar that follows targetPickerVisible: the title uses it as alpha, and the back button is
 * enabled only above 0.5.
 */
@Composable
internal fun CompassTopBar(
    targetPickerVisible: Float,
    topInset: Dp,
    profile: TopBarProfile,
    preview: Boolean,
    onBack: () -> Unit,
    onCreateProfile: () -> Unit,
    onToggleProfilePicker: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = topInset)
            .height(AppTopBarMetrics.height)
            .padding(AppTopBarMetrics.horizontalPadding, 0.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        InkTopBarBackButton(onBack, enabled = targetPickerVisible > 0.5f)
        Text(
            text = "方位罗盘",
            color = BiographyStyle.ink,
            style = TodayType.serif(17f, true),
            modifier = Modifier.alpha(targetPickerVisible)
        )
        Spacer(modifier = Modifier.weight(1f))
        TopBarProfileChip(
            profile,
            preview,
            onCreateProfile,
            onToggleProfilePicker,
            label = "换一个人的画"
        )
    }
}

/**
 * When heading, mountain and direction are all known, shows the time-of-day reading the heading
 * maps to. If any of them is missing, it shows "此刻" and today's date text, plus the lunar date
 * when the day book has a non-empty one.
 */
@Composable
fun CompassMoment(d: Double?, mountain: CompassMountain?, direction: CompassDirection?, book: TodayDayBook?, modifier: Modifier = Modifier) {
    val style = TodayType.serif(26f, true).copy(letterSpacing = 2.sp)
    val footnote = TodayType.serif(13f)
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(5.dp), horizontalAlignment = Alignment.Start) {
        if (d != null && mountain != null && direction != null) {
            // CompassSky.hour turns the heading in degrees into an hour label, and CompassSky.term
            // turns the mountain index into a term label; every line gets the glow halo.
            CompassGlowText(CompassSky.hour(d), style)
            CompassGlowText(CompassSky.term(mountain.index), footnote, Modifier.alpha(0.9f))
            CompassGlowText("面朝${direction.name}", footnote, Modifier.alpha(0.9f))
        } else {
            CompassGlowText("此刻", style)
            CompassGlowText(CompassPageText.todayText(), footnote, Modifier.alpha(0.9f))
            book?.day?.lunarText?.takeIf { it.isNotEmpty() }?.let { CompassGlowText(it, footnote, Modifier.alpha(0.9f)) }
        }
    }
}

// Draws the text twice, with a wide soft halo and a tight one, so it stays readable over the dial.
@Composable
private fun CompassGlowText(s: String, style: TextStyle, modifier: Modifier = Modifier) {
    val density = LocalDensity.current
    val g1 = Shadow(BiographyStyle.paperDeep.copy(alpha = 0.7f), Offset.Zero, with(density) { 10.dp.toPx() })
    val g2 = Shadow(BiographyStyle.paperDeep.copy(alpha = 0.9f), Offset.Zero, with(density) { 3.dp.toPx() })
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        Text(s, color = BiographyStyle.ink, style = style.copy(shadow = g1))
        Text(s, color = BiographyStyle.ink, style = style.copy(shadow = g2))
    }
}

/**
 * Status lines under the dial. A locked measurement shows one filled line with its lock time.
 * Otherwise nothing is drawn while the reading settles or is not ready. Once ready, three lines
 * report alignment, levelling and precision, each with a filled or hollow dot.
 */
@Composable
fun CompassStatusColumn(
    measurement: CompassLockedMeasurement?,
    isSettling: Boolean,
    isReady: Boolean,
    isAligned: Boolean,
    alignedText: String,
    isLevel: Boolean,
    isPrecise: Boolean,
    preciseLabel: String,
    accuracy: Double?,
    modifier: Modifier = Modifier,
) {
    when {
        measurement != null -> Column(
            modifier = modifier,
            verticalArrangement = Arrangement.spacedBy(9.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            CompassStatusLine(isOn = true, text = "已锁定 · ${CompassPageText.clockText(measurement.createdAt)}")
        }
        // Nothing is shown while the reading settles or before it is ready.
        isSettling -> Unit
        !isReady -> Unit
        else -> Column(
            modifier = modifier,
            verticalArrangement = Arrangement.spacedBy(9.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            CompassStatusLine(isOn = isAligned, text = alignedText)
            CompassStatusLine(isOn = isLevel, text = if (isLevel) "盘稳了" else "盘还在动")
            // When the reading is precise, the label carries the formatted accuracy; otherwise the
            // line asks for calibration and shows no accuracy value.
            CompassStatusLine(
                isOn = isPrecise,
                text = if (isPrecise) "$preciseLabel · ${CompassPageText.accuracyText(accuracy)}" else "精度低 · 需校准",
            )
        }
    }
}

/**
 * A 6 dp dot that is filled with ink when on and only outlined when off, beside ShrinkText at a
 * minimum scale of 0.80 that is dimmer when off.
 */
@Composable
private fun CompassStatusLine(isOn: Boolean, text: String) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(7.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(6.dp)
                .background(if (isOn) BiographyStyle.ink else Color.Transparent, CircleShape)
                .border(0.8.dp, BiographyStyle.ink.copy(alpha = 0.70f), CircleShape),
        )
        ShrinkText(text, TodayType.serif(12f), if (isOn) BiographyStyle.ink2 else BiographyStyle.ink3, minScale = 0.80f)
    }
}

// The measurement block: switches between the locked paper, a no-sensor note and the lock control.
@Composable
internal fun CompassMeasureBlock(
    size: Dp,
    viewModel: DirectionCompassViewModel,
    locked: CompassLockedMeasurement?,
    sensorUnavailable: Boolean,
    lockTipText: String?,
    format: (String) -> String,
    onLock: () -> Unit,
    onRemoveLocked: () -> Unit,
    onShareLocked: () -> Unit,
    onSave: (CompassLockedMeasurement) -> Unit,
    onToggleLockTip: (Boolean) -> Unit,
    lockTipHighlighted: Boolean,
    onCloseLocked: () -> Unit,
) {
    when {
        // The locked paper receives the block's arguments in order: format becomes targetName,
        // lockTipHighlighted becomes editable and onToggleLockTip becomes onNoteChanged.
        // onRemoveLocked becomes onRemeasure, onShareLocked becomes onRetry, saving this
        // measurement becomes onRecord, and onCloseLocked becomes onOpenRecord.
        locked != null -> CompassLockedPaper(
            locked,
            viewModel,
            format,
            lockTipHighlighted,
            onToggleLockTip,
            onRemoveLocked,
            onShareLocked,
            { onSave(locked) },
            onCloseLocked,
        )
        // Without a sensor the block shows only this note in place of the lock controls.
        sensorUnavailable -> CompassParagraph(
            "这台设备读不到方向，量不了朝向。下面的记录和说明照常能看。",
            15f,
            BiographyStyle.ink2,
            5f,
        )
        else -> {
            // Read on each composition. The button's alpha animates between full and 0.45 over 250
            // ms whenever this flag flips.
            val canLock = viewModel.canLockMeasurement
            val lockAlpha by animateFloatAsState(
                targetValue = if (canLock) 1f else 0.45f,
                animationSpec = tween(durationMillis = 250, easing = easeInOut),
                label = "lockAlpha",
            )
            Column(
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                CompassSentence(size, viewModel)
                CompassTargetChips(viewModel)
                Box(
                    modifier = Modifier
                        .alpha(lockAlpha)
                        .androidSemantics("锁定此向，" + (lockTipText ?: "顶边对准了，就锁。")),
                    contentAlignment = Alignment.TopStart,
                ) {
                    BiographySealButton(
                        title = "锁定此向",
                        symbol = "scope",
                        onClick = { if (canLock) onLock() },
                    )
                    if (!canLock) {
                        // Swallows taps while locking is not possible.
                        Box(
                            Modifier
                                .matchParentSize()
                                .pointerInput(Unit) {
                                    // The empty tap handler consumes the tap so it never reaches
                                    // the button beneath.
                                    detectTapGestures(onTap = {})
                                },
                        )
                    }
                }
                // The same tip is also shown as visible text below the button.
                if (lockTipText != null) {
                    CompassParagraph(lockTipText, 13f, BiographyStyle.ink3, 4f)
                }
            }
        }
    }
}

/**
 * Builds the instruction "量<target>，<how-to>。" for the selected target.
 * CompassPageText.clauseLayout is asked for at most two lines at size 22, 21 or 20 within the
 * given width. A null result falls back to a single wrapping Text at 20, and the box carries the
 * whole sentence as its spoken label either way.
 */
@Composable
internal fun CompassSentence(contentWidth: Dp, model: DirectionCompassViewModel) {
    val target = model.selectedTarget
    val selected = "量${target.name}，${CompassLexicon.howTo(target.code)}。"
    val layout = CompassPageText.clauseLayout(
        text = selected,
        width = contentWidth.value,
        sizes = listOf(22f, 21f, 20f),
        maxLines = 2,
    )
    Box(
        Modifier.fillMaxWidth().androidSemantics(selected),
        contentAlignment = Alignment.TopStart,
    ) {
        if (layout != null) {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                layout.lines.forEach { line ->
                    ShrinkText(
                        line,
                        TodayType.serif(layout.size, true),
                        color = BiographyStyle.ink,
                        minScale = 0.85f,
                    )
                }
            }
        } else {
            Text(selected, color = BiographyStyle.ink, style = TodayType.serif(20f, true).withLineSpacing(8f))
        }
    }
}

/**
 * One chip per measurement target, in reference order. A tap selects that code on the view model,
 * and the chip whose code equals selectedTargetCode is drawn as selected.
 */
@Composable
internal fun CompassTargetChips(viewModel: DirectionCompassViewModel) {
    CompassJustifiedFlow(spacing = 8.dp, lineSpacing = 8.dp) {
        viewModel.reference.measurementTargets.forEach { target ->
            CompassOptionChip(
                text = target.name,
                selected = viewModel.selectedTargetCode == target.code,
            ) { viewModel.selectTarget(target.code) }
        }
    }
}

/**
 * Fills the width its flow cell gives it. A selected chip gets a vermilion tint, a vermilion
 * border and bold text, and its spoken label adds "已选中".
 */
@Composable
private fun CompassOptionChip(text: String, selected: Boolean, onClick: () -> Unit) {
    Box(
        Modifier
            .fillMaxWidth()
            .pressable(onClick = onClick)
            .background(if (selected) BiographyStyle.vermilion.copy(alpha = 0.08f) else BiographyStyle.paper, CompassCapsule)
            .border(
                0.8.dp,
                if (selected) BiographyStyle.vermilion.copy(alpha = 0.7f) else BiographyStyle.hair,
                CompassCapsule,
            )
            .padding(horizontal = 8.dp, vertical = 7.dp)
            .androidSemantics(if (selected) "$text，已选中" else text),
        contentAlignment = Alignment.Center,
    ) {
        ShrinkText(
            text,
            TodayType.serifFixed(13f, selected),
            color = if (selected) BiographyStyle.vermilion else BiographyStyle.ink,
            minScale = 0.85f,
        )
    }
}

/**
 * The locked-measurement card: facing and sitting mountains with the heading to one decimal, then
 * chips for the locked target and for the north reference with its accuracy. Before the view model
 * reports recordSaved, it offers the note field, a record button and a retry. After saving, it
 * shows the note only if it is not blank, plus a remeasure button and, for house or entrance
 * targets, a link to the house archive. The column animates its size over 300 ms as these parts
 * swap.
 */
@Composable
internal fun CompassLockedPaper(
    locked: CompassLockedMeasurement,
    model: DirectionCompassViewModel,
    targetName: (String) -> String,
    editable: Boolean,
    onNoteChanged: (Boolean) -> Unit,
    onRemeasure: () -> Unit,
    onRetry: () -> Unit,
    onRecord: () -> Unit,
    onOpenRecord: () -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(14.dp),
        modifier = Modifier.animateContentSize(animationSpec = tween(durationMillis = 300, easing = easeInOut))
    ) {
        // All texts align by baseline, so the 13 and 36 size glyphs share one line; the spacer
        // keeps at least 8 dp before the heading on the right.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            modifier = Modifier.fillMaxWidth()
        ) {
            Text(
                text = "向",
                style = TodayType.serif(13f),
                color = BiographyStyle.ink3,
                modifier = Modifier.alignByBaseline()
            )
            Text(
                text = locked.mountain.name,
                style = TodayType.serif(36f, bold = true),
                color = BiographyStyle.vermilion,
                modifier = Modifier.alignByBaseline()
            )
            Text(
                text = "坐",
                style = TodayType.serif(13f),
                color = BiographyStyle.ink3,
                modifier = Modifier
                    .padding(start = 6.dp)
                    .alignByBaseline()
            )
            Text(
                text = locked.oppositeMountain.name,
                style = TodayType.serif(36f, bold = true),
                color = BiographyStyle.ink,
                modifier = Modifier.alignByBaseline()
            )
            Spacer(Modifier.weight(1f).widthIn(min = 8.dp))
            Text(
                text = CompassPageText.fixed(locked.heading, 1) + "°",
                style = TodayType.sans(20f, FontWeight.SemiBold).copy(fontFeatureSettings = "tnum"),
                color = BiographyStyle.ink2,
                modifier = Modifier.alignByBaseline()
            )
        }

        BiographyFlow(spacing = 6.dp, lineSpacing = 6.dp) {
            // 目标 Chip 显示测量时锁定的目标(locked.targetCode)。
            BiographyChip(targetName(locked.targetCode), BiographyChipStyle.Accent)

            BiographyChip(
                "${locked.northReference.title} · ${CompassPageText.accuracyText(locked.accuracy)}",
                BiographyChipStyle.Dim
            )
        }

        // A note made only of whitespace and line breaks is hidden after saving; before saving,
        // the field edits model.note directly.
        if (!model.recordSaved) {
            CompassNoteField(model, editable, onNoteChanged)
        } else if (model.note.trimmingWhitespacesAndNewlines().isNotEmpty()) {
            CompassParagraph(model.note, 14f, BiographyStyle.ink2, 4f)
        }

        if (model.recordSaved) {
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Text(
                    text = "已记下，收在下面「家里的朝向」里。",
                    style = TodayType.serif(13f),
                    color = BiographyStyle.ink3
                )

                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    BiographySealButton(
                        title = "再量一向",
                        modifier = Modifier.weight(1f),
                        symbol = "arrow.counterclockwise",
                        filled = false,
                        onClick = onRemeasure
                    )

                    // 只有住宅/入口落宫才有档案可写。
                    if (locked.targetCode == "house" || locked.targetCode == "entrance") {
                        CompassCinnabarPill(
                            title = "写进住宅档案",
                            icon = "square.split.bottomrightquarter",
                            onClick = onOpenRecord
                        )
                    }
                }
            }
        } else {
            Row(
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                BiographySealButton(
                    title = "记下这一向",
                    modifier = Modifier.weight(1f),
                    symbol = "seal",
                    onClick = onRecord
                )

                // Retry is a plain 44 dp tall text target that is kept to one line.
                Box(
                    modifier = Modifier
                        .height(44.dp)
                        .pressable(onClick = onRetry)
                        .padding(horizontal = 6.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "再量一次",
                        style = TodayType.serif(15f, bold = true),
                        color = BiographyStyle.ink2,
                        softWrap = false,
                        maxLines = 1
                    )
                }
            }
        }
    }
}

/**
 * Single note input bound to model.note. Focus changes are reported through onLive, and the
 * caller's live flag colours the underline; Done on the keyboard clears focus.
 */
@Composable
internal fun CompassNoteField(model: DirectionCompassViewModel, live: Boolean, onLive: (Boolean) -> Unit) {
    val focus = LocalFocusManager.current
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Box(contentAlignment = Alignment.TopStart) {
            // The placeholder sits in the same box under the field and disappears as soon as the
            // note has any character.
            if (model.note.isEmpty()) {
                Text("想记一句就记，比如：主卧那扇窗", color = BiographyStyle.ink3.copy(alpha = 0.7f), style = TodayType.serif(15f))
            }
            // Over-long input is cut rather than rejected: pasting 100 grapheme clusters keeps the
            // first 80.
            BasicTextField(
                value = model.note,
                // The note is capped at 80 grapheme clusters.
                onValueChange = { v -> model.note = if (v.graphemeCount() > 80) v.graphemePrefix(80) else v },
                modifier = Modifier.fillMaxWidth().onFocusChanged { onLive(it.isFocused) },
                textStyle = TodayType.serif(15f).copy(color = BiographyStyle.ink),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { focus.clearFocus() }),
                maxLines = 3,
                minLines = 1,
                cursorBrush = SolidColor(BiographyStyle.ink),
            )
        }
        // Hairline underline that turns to 70% ink while live.
        Box(Modifier.fillMaxWidth().height(0.8.dp).background(if (live) BiographyStyle.ink.copy(alpha = 0.7f) else BiographyStyle.hair))
        val count = model.note.graphemeCount()
        // The counter appears only from 60 clusters on, for example "64 / 80".
        if (count >= 60) {
            Text("$count / 80", style = TodayType.serifFixed(11f), color = BiographyStyle.ink3)
        }
    }
}

// Heading block of the compass page: the person line with an optional preview badge,
// followed by the direction headline and its explanatory paragraph.
@Composable
internal fun CompassHeading(
    day: Dp,
    profile: HomeProfile,
    book: TodayDayBook?,
    selected: CompassDirection?,
    exactBranch: String,
    isStartMode: Boolean,
    modifier: Modifier = Modifier,
) {
    // With a selected direction, the headline and plain text come from CompassLexicon, and the
    // plain text also uses exactBranch. Without a selection, start mode splits the noon and
    // midnight sentence into headline and body. Otherwise the lexicon's headline for an empty code
    // is paired with the full sentence.
    val headline: String
    val plain: String
    when {
        selected != null -> {
            headline = CompassLexicon.headline(selected.code)
            plain = CompassLexicon.plain(selected.code, exactBranch)
        }
        isStartMode -> {
            headline = "面南是正午，面北是子夜。"
            plain = "罗盘上的十二地支，既是方位，也是时辰。"
        }
        else -> {
            headline = CompassLexicon.headline("")
            plain = "面南是正午，面北是子夜——罗盘上的十二地支，既是方位，也是时辰。"
        }
    }
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // With a day book, the name line appends "一" plus the person's measure word and object
            // name from the book; without one, only the name shows.
            if (book != null) {
                Text(
                    text = "${profile.name} · 一${book.person.measure}${book.person.objectName}",
                    color = BiographyStyle.ink2,
                    style = TodayType.serif(14f, true),
                )
            } else {
                Text(
                    text = profile.name,
                    color = BiographyStyle.ink2,
                    style = TodayType.serif(14f, true),
                )
            }
            // Preview profiles get a small vermilion "示例" badge next to the name.
            if (profile.isPreview) {
                Text(
                    text = "示例",
                    modifier = Modifier
                        .border(
                            0.8.dp,
                            BiographyStyle.vermilion.copy(alpha = 0.7f),
                            ContinuousRoundedRectShape(3.dp),
                        )
                        .padding(horizontal = 6.dp, vertical = 2.dp),
                    color = BiographyStyle.vermilion,
                    style = TodayType.serifFixed(10f, true),
                )
            }
        }
        Column(
            modifier = Modifier.padding(top = 18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            CompassHeadlineText(headline, day)
            CompassParagraph(plain, 15f, BiographyStyle.ink, 5f)
        }
    }
}

@Composable
internal fun CompassHeadlineText(
    text: String,
    width: Dp
) {
    // Tries sizes from 24 down to 17 within two lines. When clauseLayout returns null, the text
    // wraps at 17 inside BiographyBalanced instead.
    val layout = CompassPageText.clauseLayout(
        text = text,
        width = width.value,
        sizes = listOf(24f, 23f, 22f, 21f, 20f, 19f, 18f, 17f),
        maxLines = 2
    )
    Box(
        modifier = Modifier.fillMaxWidth().androidSemantics(text),
        contentAlignment = Alignment.TopStart
    ) {
        // For example, a chosen size of 22 puts 8.8 dp between the lines.
        if (layout != null) {
            // One line per clause, spaced relative to the chosen font size.
            Column(verticalArrangement = Arrangement.spacedBy(Dp(layout.size * 0.4f))) {
                for (line in layout.lines) {
                    ShrinkText(
                        line,
                        TodayType.serif(layout.size, true),
                        BiographyStyle.ink,
                        minScale = 0.85f
                    )
                }
            }
        } else {
            BiographyBalanced {
                Text(
                    text = text,
                    color = BiographyStyle.ink,
                    style = TodayType.serif(17f, true).withLineSpacing(7f)
                )
            }
        }
    }
}

/**
 * Full-width paragraph at the given size with extra line spacing, wrapped in BiographyGentle.
 */
@Composable
internal fun CompassParagraph(
    text: String,
    size: Float,
    color: Color,
    spacing: Float,
    modifier: Modifier = Modifier
) {
    Box(modifier = modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        BiographyGentle {
            Text(
                text = text,
                color = color,
                style = TodayType.serif(size).withLineSpacing(spacing)
            )
        }
    }
}

// Section title followed by a hairline that fills the remaining width, then the trailing content.
@Composable
internal fun CompassSectionTitle(title: String, trailing: @Composable () -> Unit = {}) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(
            text = title,
            color = BiographyStyle.ink,
            style = TodayType.serif(15f, true),
        )
        Box(
            modifier =
                Modifier
                    .weight(1f)
                    .height(0.6.dp)
                    .background(BiographyStyle.hair),
        )
        trailing()
    }
}

// Framed, shadowed card that stacks its content vertically.
@Composable
internal fun CompassSheet(content: @Composable () -> Unit) {
    // The shadow is applied before the background, so it is drawn behind the paper fill; a 70%
    // white border rims the card and 18 dp padding surrounds the content.
    val shape = ContinuousRoundedRectShape(BiographyStyle.pageRadius)
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .iosShadow(hex("2B2A52").copy(alpha = 0.07f), 14.dp, 0.dp, 6.dp, shape)
                .background(BiographyStyle.paper, shape)
                .border(0.8.dp, Color.White.copy(alpha = 0.7f), shape)
                .padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        content()
    }
}

/**
 * Pill for a term with a small raised "注" mark. A tap runs onClick, and the spoken label adds that
 * the term's note will expand.
 */
@Composable
internal fun CompassGlossChip(text: String, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .pressable(onClick = onClick)
            .background(BiographyStyle.paperDeep, CompassCapsule)
            .border(0.8.dp, BiographyStyle.hair, CompassCapsule)
            .padding(horizontal = 9.dp, vertical = 6.dp)
            .androidSemantics(text + "，展开这个词的注"),
        contentAlignment = Alignment.Center,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(3.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            com.belnorel.app.core.i18n.Text(
                text,
                color = BiographyStyle.ink,
                softWrap = false,
                maxLines = 1,
                style = TodayType.serifFixed(13f),
            )
            // Shifted up by 3 dp so it reads like a superscript beside the term.
            com.belnorel.app.core.i18n.Text(
                "注",
                modifier = Modifier.offset(y = (-3).dp),
                color = BiographyStyle.ink3,
                style = TodayType.serifFixed(9f, true),
            )
        }
    }
}

/**
 * The "家里的朝向" section. With an archived house, it shows the archived rows, with the switcher first
 * only when there is more than one house. Without one, it shows the loading, failed or empty
 * state. The record list appears only when records exist, and the archive entry link always closes
 * the section.
 */
@Composable
internal fun CompassHomeSheet(
    viewModel: DirectionCompassViewModel,
    highlightedRecordId: String?,
    targetName: (String) -> String,
    onHighlightRecord: (String) -> Unit,
    onAskDeleteRecord: (CompassLocalMeasurementRecord) -> Unit,
    onScrollToMeasure: (String) -> Unit,
    onAskSwitchHome: () -> Unit,
) {
    val model = viewModel
    Column(
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        CompassSectionTitle(title = "家里的朝向")
        val archive = model.archiveHouse
        if (archive != null) {
            // A single house needs no switcher.
            if (model.houses.size > 1) {
                CompassHouseSwitcher(model)
            }
            // onScrollToMeasure serves as the rows' measure callback, and onAskSwitchHome as their
            // callback for adopt or check actions.
            CompassArchivedHome(
                house = archive,
                model = model,
                selectedId = highlightedRecordId,
                onSelect = onScrollToMeasure,
                onDismiss = onAskSwitchHome,
            )
        } else {
            CompassUnarchivedHome(model = model, selectedId = highlightedRecordId)
        }

        if (model.records.isNotEmpty()) {
            // The caller's targetName is passed as formatTime and onAskDeleteRecord as onRename.
            CompassRecordList(
                model = model,
                selectedId = highlightedRecordId,
                formatTime = targetName,
                onSelect = onHighlightRecord,
                onRename = onAskDeleteRecord,
            )
        }
        CompassHomeEntry(model, onAskSwitchHome)
    }
}

/**
 * One capsule per house. The selected one is the house whose id equals archiveHouse's id, and a
 * tap logs a click and sets selectedHouseID to that house's id.
 */
@Composable
internal fun CompassHouseSwitcher(viewModel: DirectionCompassViewModel) {
    BiographyFlow(
        spacing = 8.dp,
        lineSpacing = 8.dp
    ) {
        viewModel.houses.forEach { house ->
            val selected = house.id == viewModel.archiveHouse?.id
            val selectedDescription = "已选中"
            // Remembered per view model and house, so the click lambda keeps its identity across
            // recompositions.
            val selectAction = remember(viewModel, house) {
                {
                    Analytics.click("house_switcher_selected_house_id")
                    viewModel.selectedHouseID = house.id
                }
            }
            Box(Modifier
                .pressable(onClick = selectAction)
                .background(
                    if (selected) BiographyStyle.vermilion.copy(alpha = 0.08f) else BiographyStyle.paper,
                    CompassCapsule
                )
                .border(
                    0.8.dp,
                    if (selected) BiographyStyle.vermilion.copy(alpha = 0.7f) else BiographyStyle.hair,
                    CompassCapsule
                )
                .padding(horizontal = 12.dp, vertical = 7.dp)
                .androidSemantics(if (selected) "${house.name}，${selectedDescription}" else house.name)
            ) {
                Text(
                    house.name,
                    color = if (selected) BiographyStyle.vermilion else BiographyStyle.ink,
                    softWrap = false,
                    maxLines = 1,
                    style = TodayType.serifFixed(13f, selected)
                )
            }
        }
    }
}

/**
 * One archived house: a ring of the model's readings with the house's facing (宅) and main door (门)
 * marked, beside its name, city and residence type, and one row each for the house and entrance facings.
 */
@Composable
internal fun CompassArchivedHome(
    house: CompassArchiveHouse,
    model: DirectionCompassViewModel,
    selectedId: String?,
    onSelect: (String) -> Unit,
    onDismiss: () -> Unit
) {
    // Only the measures the house actually has become ring anchors, so a house without door
    // degrees gets only "宅".
    val anchors = buildList {
        house.facingDegrees?.let { add(CompassHomeAnchor("宅", it)) }
        house.mainDoorDegrees?.let { add(CompassHomeAnchor("门", it)) }
    }
    // Empty parts are dropped before joining. An empty city with a type title gives just the
    // title, and two empty parts give an empty subtitle, which is then not drawn.
    val subtitle = listOf(house.cityName, house.residenceType.title)
        .filter { it.isNotEmpty() }
        .joinToString(" · ")
    Row(
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The 124 dp ring shows all local records together with the anchors, and the highlighted
        // record id is passed through.
        CompassHomeRing(model.records, 124.dp, anchors = anchors, selectedId = selectedId)
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
                ShrinkText(house.name, TodayType.serif(18f, true), BiographyStyle.ink, minScale = 0.8f)
                if (subtitle.isNotEmpty()) {
                    Text(
                        subtitle,
                        color = BiographyStyle.ink3,
                        maxLines = 1,
                        style = TodayType.serif(12f)
                    )
                }
            }
            // Both rows send measuring taps to onSelect and adopt or check taps to onDismiss.
            CompassArchiveFacingRow("宅向", "house", house, model, onSelect, onDismiss)
            CompassArchiveFacingRow("门向", "entrance", house, model, onSelect, onDismiss)
        }
    }
}

/**
 * One archive row for the "house" or "entrance" target; any code other than "entrance" reads the
 * house's facing fields. Detail and action come from the first case that applies: a comparison of
 * the archive with local records, then archived degrees with their source, then an unadopted local
 * record, and finally a prompt to measure.
 */
@Composable
internal fun CompassArchiveFacingRow(
    title: String,
    targetCode: String,
    house: CompassArchiveHouse,
    model: DirectionCompassViewModel,
    onMeasure: (String) -> Unit,
    onRecord: () -> Unit,
) {
    val degrees = if (targetCode == "entrance") {
        house.mainDoorDegrees
    } else {
        house.facingDegrees
    }
    val sector = if (targetCode == "entrance") house.mainDoorSector else house.facingSector
    val reference = if (targetCode == "entrance") {
        house.mainDoorNorthReference
    } else {
        house.northReference
    }
    // Built from the house, the target and all local records; a null result leads to the fallback
    // cases below.
    val comparison = CompassArchiveComparison.make(house, targetCode, model.records)
    // The first local record in the model's list whose target matches this row.
    val record = model.records.firstOrNull { it.targetCode == targetCode }
    val mountain = if (degrees != null) model.reference.mountain(degrees) else null
    val opposite = if (degrees != null) model.reference.oppositeMountain(degrees) else null

    val detail: String
    val action: String?
    val actionRequired: Boolean
    // Mountain names need stored degrees. Without degrees, a known sector gives a coarse "朝…"
    // text, and with neither the direction reads "还没定".
    val directionText = if (degrees != null && mountain != null && opposite != null) {
        "向${mountain.name}坐${opposite.name}"
    } else if (sector != CompassArchiveDirection.Unknown) {
        "朝${sector.shortTitle}"
    } else {
        "还没定"
    }

    if (comparison != null) {
        // Adopted and Close need no action, while Off and Far show the gap and offer to adopt or
        // check. Example: a record of 132° with a delta of 4° under Close reads "刚量 132°，差
        // 4°，对得上".
        when (comparison.verdict) {
            CompassArchiveComparison.Verdict.Adopted -> {
                detail = "刚量的一笔，已写进档案"
                action = null
                actionRequired = false
            }
            CompassArchiveComparison.Verdict.Close -> {
                detail = "刚量 ${CompassPageText.fixed(comparison.record.heading, 0)}°，差 ${CompassPageText.fixed(comparison.delta, 0)}°，对得上"
                action = null
                actionRequired = false
            }
            CompassArchiveComparison.Verdict.Off -> {
                detail = "刚量 ${CompassPageText.fixed(comparison.record.heading, 0)}°，差 ${CompassPageText.fixed(comparison.delta, 0)}°"
                action = "去采用"
                actionRequired = true
            }
            CompassArchiveComparison.Verdict.Far -> {
                detail = "刚量 ${CompassPageText.fixed(comparison.record.heading, 0)}°，差了 ${CompassPageText.fixed(comparison.delta, 0)}°"
                action = "去核对"
                actionRequired = true
            }
        }
    } else if (degrees != null) {
        // Names where the archived degrees came from; only the two compass references show the
        // reference title.
        detail = when (reference) {
            CompassArchiveHeadingReference.Magnetic,
            CompassArchiveHeadingReference.TrueNorth -> "罗盘实测 · ${reference.title}"
            CompassArchiveHeadingReference.Plan -> "按户型图推定"
            CompassArchiveHeadingReference.Estimated -> "人工估测"
        }
        action = null
        actionRequired = false
    } else if (record != null) {
        detail = "量过 ${CompassPageText.fixed(record.heading, 0)}°，还没写进档案"
        action = "去采用"
        actionRequired = true
    } else {
        // Nothing is measured or archived. The prompt depends on the target, and its action leads
        // to measuring, so actionRequired stays false.
        detail = if (targetCode == "entrance") {
            "站在门内量一次"
        } else {
            "站在窗前量一次"
        }
        action = "去量"
        actionRequired = false
    }
    val content: @Composable () -> Unit = {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(5.dp)) {
                Text(title, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, color = BiographyStyle.ink)
                Text(directionText, fontSize = 21.sp, fontWeight = FontWeight.SemiBold, color = BiographyStyle.vermilion)
                Text(detail, fontSize = 13.sp, color = BiographyStyle.ink3, maxLines = 2)
            }
            if (action != null) {
                Text(
                    text = action,
                    modifier = Modifier.clip(RoundedCornerShape(8.dp)).background(BiographyStyle.vermilion.copy(alpha = 0.10f)).padding(horizontal = 14.dp, vertical = 9.dp),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = BiographyStyle.vermilion,
                )
            }
        }
    }
    // Builds the spoken summary, for example "门向，还没定，站在门内量一次，去量".
    val actionText = if (action == null) "" else "，$action"
    val summary = "$title，$directionText，$detail$actionText"
    // Rows without an action are not clickable; they only carry the summary label.
    if (action == null) {
        Box(modifier = Modifier.androidSemantics(summary)) {
            content()
        }
    } else {
        Box(
            modifier = Modifier
                .pressable {
                    Analytics.click("kind_select_target")
                    // Adopt and check actions (actionRequired) call onRecord; "去量" calls onMeasure
                    // with this row's target code.
                    if (actionRequired) {
                        onRecord()
                    } else {
                        onMeasure(targetCode)
                    }
                }
                .androidSemantics(summary),
        ) {
            content()
        }
    }
}

/**
 * Shown when there is no archived house. The title and body follow houseState, the ring still
 * shows local records at 112 dp, and the title is dimmed unless the state is Loaded. Loading has
 * an empty body, so no paragraph is drawn.
 */
@Composable
internal fun CompassUnarchivedHome(
    model: DirectionCompassViewModel,
    selectedId: String?,
) {
    val (title, body) = when (model.houseState) {
        CompassHouseArchiveState.Loading ->
            "正在读取住宅档案" to ""
        CompassHouseArchiveState.Failed ->
            "住宅档案暂时读不到" to "网络通了再来看，量过的记录都还在这台手机上。"
        CompassHouseArchiveState.Loaded ->
            "给家立个档" to "户型图一传，坐向、九宫、缺角都排好；罗盘量过的宅向门向，也有了去处。"
    }
    Row(
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.Top,
    ) {
        CompassHomeRing(records = model.records, diameter = 112.dp, selectedId = selectedId)
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            ShrinkText(
                title,
                TodayType.serif(18f, bold = true),
                if (model.houseState == CompassHouseArchiveState.Loaded) BiographyStyle.ink else BiographyStyle.ink3,
                minScale = 0.8f,
            )
            if (body.isNotEmpty()) CompassParagraph(body, 14f, BiographyStyle.ink2, spacing = 4f)
        }
    }
}

/**
 * Shows at most the first six records, with hairlines above the first row and between rows. The
 * footer adds a count of hidden records before the note that records stay on this phone; nine
 * records give "还有 3 笔". formatTime reaches each row as formatTarget and is applied to the
 * record's target code, and onRename reaches it as the delete callback.
 */
@Composable
internal fun CompassRecordList(
    model: DirectionCompassViewModel,
    selectedId: String?,
    formatTime: (String) -> String,
    onSelect: (String) -> Unit,
    onRename: (CompassLocalMeasurementRecord) -> Unit,
) {
    val all = model.records
    val shown = all.take(6)
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Box(Modifier.fillMaxWidth().height(0.6f.dp).background(BiographyStyle.hair))
        shown.forEachIndexed { index, r ->
            CompassRecordRow(
                r,
                selectedId == r.id,
                formatTime,
                onSelect,
                onRename,
            )
            // No divider after the last row.
            if (index < shown.size - 1) {
                Box(Modifier.fillMaxWidth().height(0.6f.dp).background(BiographyStyle.hair))
            }
        }
        val tail = if (all.size > 6) "还有 ${all.size - 6} 笔，都在盘上。" else ""
        Text(
            text = tail + "罗盘记录只存在这台手机上。",
            color = BiographyStyle.ink3,
            style = TodayType.serif(12f),
            modifier = Modifier.padding(top = 8.dp),
        )
    }
}

// One row of a compass measurement record: target glyph, mountain names,
// heading, date and note, plus a delete control when the row is a candidate.
@Composable
internal fun CompassRecordRow(
    record: CompassLocalMeasurementRecord,
    isCandidate: Boolean,
    formatTarget: (String) -> String,
    onSelect: (String) -> Unit,
    onDelete: (CompassLocalMeasurementRecord) -> Unit,
) {
    // The spoken label rounds the heading with swiftRoundInt, while the visible text uses
    // CompassPageText.fixed with zero decimals.
    val accessibilityLabel =
        "${formatTarget(record.targetCode)}，向${record.mountainName}坐${record.oppositeMountainName}，${swiftRoundInt(record.heading)}度"
    // A tap anywhere on the row highlights the record via compassRecordRowClick. The row is a
    // candidate when the caller's selected id matches, which colours the glyph ring vermilion and
    // reveals the "删去" control.
    Row(
        Modifier
            .fillMaxWidth()
            .plainClickable(onClick = { compassRecordRowClick(onSelect, record) })
            .padding(vertical = 8.dp)
            .androidSemantics(accessibilityLabel),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Box(
            Modifier
                .offset(y = 2.dp)
                .size(20.dp)
                .border(
                    0.8.dp,
                    if (isCandidate) BiographyStyle.vermilion else BiographyStyle.ink.copy(alpha = 0.60f),
                    CircleShape,
                ),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                CompassLexicon.glyph(record.targetCode),
                color = if (isCandidate) BiographyStyle.vermilion else BiographyStyle.ink,
                style = TodayType.serifFixed(12f, true),
            )
        }
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            ShrinkText(
                "${formatTarget(record.targetCode)} · 向${record.mountainName}坐${record.oppositeMountainName}",
                TodayType.serif(14f, true),
                BiographyStyle.ink,
                minScale = 0.85f,
            )
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(
                    "${CompassPageText.fixed(record.heading, 0)}°",
                    color = BiographyStyle.ink3,
                    style = TodayType.sansFixed(11f, FontWeight.Medium)
                        .copy(fontFeatureSettings = "tnum"),
                )
                Text(CompassPageText.dayWord(record.createdAt), color = BiographyStyle.ink3, style = TodayType.serif(12f))
                // The note and its separating dot appear only for a non-empty note. The note is
                // kept to one line and takes no more width than it needs.
                if (record.note.isNotEmpty()) {
                    Text("·", color = BiographyStyle.ink3, style = TodayType.serif(12f), modifier = Modifier.alpha(0.60f))
                    Text(
                        record.note,
                        color = BiographyStyle.ink3,
                        style = TodayType.serif(12f),
                        maxLines = 1,
                        modifier = Modifier.weight(1f, fill = false),
                    )
                }
            }
        }
        // The delete control logs its own click and hands the record to onDelete; the actual
        // deletion is left to the caller.
        if (isCandidate) {
            Box(
                Modifier
                    .height(28.dp)
                    .plainClickable(
                        onClick = {
                            Analytics.click("record_row_delete_candidate")
                            onDelete(record)
                        },
                    )
                    .padding(horizontal = 4.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    "删去",
                    color = BiographyStyle.ink3,
                    style = TodayType.serifFixed(12f),
                    softWrap = false,
                    maxLines = 1,
                )
            }
        }
    }
}

/**
 * Logs the highlight click, then passes the record's id to onSelect.
 */
internal fun compassRecordRowClick(
    onSelect: (String) -> Unit,
    record: CompassLocalMeasurementRecord,
) {
    Analytics.click("record_row_highlighted_record_id")
    onSelect(record.id)
}

/**
 * Chooses the link's title and subtitle. An archived house is named in it, a loaded state with no
 * house invites creating one, and loading or failure uses a general entry.
 */
@Composable
internal fun CompassHomeEntry(model: DirectionCompassViewModel, onClick: () -> Unit) {
    val h = model.archiveHouse
    val (title, sub) = when {
        h != null -> "打开住宅档案" to "${h.name} · 补宅向门向，看八方落点"
        model.houseState == CompassHouseArchiveState.Loaded -> "建立住宅档案" to "上传户型图，量好的朝向直接采用"
        else -> "打开住宅档案" to "宅向门向、九宫八方都在这里"
    }
    CompassCinnabarLink(
        title = title, subtitle = sub, icon = "square.split.bottomrightquarter",
        label = "住宅环境", onClick = onClick,
    )
}

/**
 * Draws nothing without a day book, or when CompassLexicon has no direction name for the remedy
 * element. Earth (土) gets its own text placing it at the centre; any other element names the
 * direction that CompassLexicon gives for it. The role appears in full-width brackets only when it
 * is non-empty.
 */
@Composable
internal fun CompassRemedySheet(book: TodayDayBook?, profile: HomeProfile, onOpenBiography: () -> Unit) {
    // Shadows the parameter with its non-null value, so the code below reads book directly.
    val book = book ?: return
    val element = book.person.remedyElement
    val dir = CompassLexicon.directionName(element) ?: return
    val roleSuffix = if (book.person.remedyRole.isEmpty()) "" else "（${book.person.remedyRole}）"
    val body = if (element == "土") {
        "小传给${profile.name}添的是土${roleSuffix}。传统说土居中央，盘上没有它的位置——它在屋子的正中，也就是你站着的这里。只是把两套老说法放在一起看，不是要你搬什么。"
    } else {
        "小传给${profile.name}添的是${element}${roleSuffix}。传统把${element}配在${dir}，盘上那一点暖光就挂在那边。只是把两套老说法放在一起看，不是要你往${dir}搬家。"
    }
    CompassSheet(content = {
        Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
            CompassSectionTitle(title = "画里添的那一点$element",
                trailing = { compassRemedyTitleContent(profile, element, onOpenBiography) })
            CompassParagraph(body, 15f, BiographyStyle.ink, 5f)
        }
    })
}

// The remedy title's trailing link: the added element comes from the profile's biography, so it opens there.
@Composable
private fun compassRemedyTitleContent(profile: HomeProfile, element: String, onOpenBiography: () -> Unit) {
    CompassCinnabarPill(
        title = "看小传",
        icon = "book.closed",
        onClick = { Analytics.click("remedy_sheet_open_biography"); onOpenBiography() },
        a11yLabel = "看${profile.name}的小传，添${element}的来由",
    )
}

/**
 * Collapsible guide. When opened, the chevron turns 180° over 280 ms and the body expands over 280
 * ms, with its fade-in starting 140 ms later. When closed, the body fades out in 100 ms while it
 * shrinks.
 */
@Composable
fun CompassGuideSheet(
    reference: DirectionCompassReference,
    expanded: Boolean,
    onToggle: () -> Unit,
) {
    val chevronRotation by animateFloatAsState(
        targetValue = if (expanded) 180f else 0f,
        animationSpec = tween(280, easing = easeInOut),
        label = "guideChevron",
    )
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .plainClickable(onClick = onToggle)
                .androidSemantics("怎么量得准，${if (expanded) "收起" else "展开"}"),
        ) {
            CompassSectionTitle("怎么量得准") {
                Box(Modifier.rotate(chevronRotation)) {
                    SFSymbolIcon(
                        "chevron.down",
                        11.dp,
                        BiographyStyle.ink3,
                        weight = FontWeight.SemiBold,
                    )
                }
            }
        }
        AnimatedVisibility(
            visible = expanded,
            enter = expandVertically(
                animationSpec = tween(280, easing = easeInOut),
            ) + fadeIn(tween(200, delayMillis = 140, easing = easeOut)),
            exit = shrinkVertically(
                animationSpec = tween(280, easing = easeInOut),
            ) + fadeOut(tween(100)),
        ) {
            // A fixed tip about measuring inside and outside is appended after the reference tips.
            // Each tip passes through CompassPageText.keepTail(tip, 5) before display, and the
            // privacy notice follows the list.
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                (reference.calibrationTips + "屋里屋外各量一次，更稳。").forEach { tip ->
                    CompassTipLine(CompassPageText.keepTail(tip, 5))
                }
                CompassParagraph(
                    text = reference.privacyNotice,
                    size = 12f,
                    color = BiographyStyle.ink3,
                    spacing = 3f,
                    modifier = Modifier.padding(top = 4.dp),
                )
            }
        }
    }
}

/**
 * Bullet line; the 9 dp top padding lowers the 4 dp dot to sit beside the first line of text.
 */
@Composable
internal fun CompassTipLine(s: String) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        Box(Modifier.padding(top = 9.dp).size(4.dp).background(BiographyStyle.ink3, CircleShape))
        Text(s, color = BiographyStyle.ink, style = TodayType.serif(14f).withLineSpacing(4f))
    }
}

/**
 * Note for a preview profile that names the profile and offers a button calling onBuild.
 */
@Composable
fun CompassPreviewNote(
    profile: HomeProfile,
    modifier: Modifier = Modifier,
    onBuild: () -> Unit,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        CompassParagraph(
            "这一页转的是示例档案「${profile.name}」的画。建一份自己的，罗盘石就立在自己的山前。",
            13f,
            BiographyStyle.ink2,
            3f,
        )
        BiographySealButton("建一份自己的档案", onClick = onBuild, symbol = "plus")
    }
}

/**
 * Full-width 56 dp tappable row with an icon, a title, a subtitle and a chevron; its spoken label
 * joins title, subtitle and label.
 */
@Composable
internal fun CompassCinnabarLink(
    title: String,
    subtitle: String,
    icon: String,
    label: String,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .pressable(onClick = onClick)
            .background(
                BiographyStyle.vermilionSoft,
                ContinuousRoundedRectShape(14.dp),
            )
            .padding(horizontal = 14.dp)
            .androidSemantics("$title，$subtitle，$label"),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(modifier = Modifier.width(30.dp), contentAlignment = Alignment.Center) {
            SFSymbolIcon(
                name = icon,
                size = 17.dp,
                color = BiographyStyle.vermilion,
                weight = FontWeight.SemiBold,
            )
        }

        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(3.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            ShrinkText(
                text = title,
                style = TodayType.serif(15f, bold = true),
                color = BiographyStyle.vermilion,
            )
            ShrinkText(
                text = subtitle,
                style = TodayType.serifFixed(11f),
                color = BiographyStyle.ink3,
            )
        }

        SFSymbolIcon(
            name = "chevron.right",
            size = 11.dp,
            color = BiographyStyle.vermilion.copy(alpha = 0.7f),
            weight = FontWeight.SemiBold,
        )
    }
}

/**
 * Compact 32 dp pill; the spoken label is a11yLabel when given and the title otherwise.
 */
@Composable
fun CompassCinnabarPill(
    title: String,
    icon: String,
    onClick: () -> Unit,
    a11yLabel: String? = null,
) {
    Row(
        modifier = Modifier
            .height(32.dp)
            .pressable(onClick = onClick)
            .background(
                BiographyStyle.vermilionSoft,
                ContinuousRoundedRectShape(12.dp),
            )
            .padding(horizontal = 11.dp)
            .androidSemantics(a11yLabel ?: title),
        horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SFSymbolIcon(
            name = icon,
            size = 13.dp,
            color = BiographyStyle.vermilion,
            weight = FontWeight.SemiBold,
        )
        Text(
            text = title,
            style = TodayType.serifFixed(13f, bold = true),
            color = BiographyStyle.vermilion,
            softWrap = false,
            maxLines = 1,
        )
        SFSymbolIcon(
            name = "chevron.right",
            size = 9.dp,
            color = BiographyStyle.vermilion.copy(alpha = 0.7f),
            weight = FontWeight.SemiBold,
        )
    }
}

/**
 * Builds the compass view model. The platform wrapper is remembered once per composition with the
 * current context. While in composition, the platform's request hook launches a coarse-location
 * permission request. On leaving, the hook is cleared and heading, location and accelerometer
 * updates stop. The view model is remembered per platform, so it lives as long as this composition
 * does.
 */
@Composable
fun rememberDirectionCompassViewModel(
): DirectionCompassViewModel {
    val context: Context = LocalContext.current
    var platform: AndroidCompassPlatform = remember {
        AndroidCompassPlatform(context)
    }
    // The launcher's callback passes the boolean grant result straight to
    // platform.onAuthorizationResult.
    var launcher: ManagedActivityResultLauncher<String, Boolean> = rememberLauncherForActivityResult(contract = ActivityResultContracts.RequestPermission(), onResult = { granted: Boolean ->
        platform.onAuthorizationResult(granted)
    })
    // Lets the platform ask for location permission through this launcher while the screen is shown.
    DisposableEffect(platform, launcher) {
        platform.onRequestLocationAuthorization = {
            launcher.launch("android.permission.ACCESS_COARSE_LOCATION")
        }
        // This cleanup runs when the composition leaves or when platform or launcher changes.
        return@DisposableEffect onDispose {
            platform.onRequestLocationAuthorization = null
            platform.stopHeadingUpdates()
            platform.stopLocationUpdates()
            platform.stopAccelerometer()
        }
    }
    var model: DirectionCompassViewModel = remember(
        platform
    ) {
        DirectionCompassViewModel(headingService = CompassHeadingService(platform = platform))
    }
    return model
}
