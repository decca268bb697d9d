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

private val CompassCapsule = RoundedCornerShape(50)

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
    val dayBookState = remember { mutableStateOf(dayBookStore.cached(profile)) }
    var dayBook by dayBookState
    val compassMountainIndexState = remember { mutableStateOf<Int?>(null) }
    var compassMountainIndex by compassMountainIndexState
    var smoothDayYang by remember { mutableStateOf<Int?>(null) }
    var masterScrollValue by remember { mutableStateOf<Int?>(null) }
    var isMeasureExpanded by remember { mutableStateOf(false) }
    var skyHour by remember { mutableStateOf<Double?>(null) }
    var shichenYang by remember { mutableStateOf<Int?>(null) }
    val scrollToMeasureTickState = remember { mutableIntStateOf(0) }
    var scrollToMeasureTick by scrollToMeasureTickState
    val dialTopState = remember { mutableFloatStateOf(0f) }
    var dialTopPx by dialTopState
    val dialHeightState = remember { mutableFloatStateOf(0f) }
    var dialScrollViewportHeightPx by dialHeightState
    var lightBreathing by remember { mutableStateOf(false) }

    val scrollState = rememberScrollState()
    val stretch = rememberTopPullStretch(scrollState)
    val topBarProfile = remember(profile) { CompassTopBarProfile(profile) }
    val measurement = viewModel.lockedMeasurement
    // A locked measurement always wins over the live reading. The live heading is the negated dial
    // rotation, normalised, and only while the sensor reports it as available.
    val currentHeading = if (measurement != null) {
        measurement.heading
    } else if (viewModel.heading.heading != null && viewModel.heading.isAvailable) {
        CompassAngle.normalize(-viewModel.dialRotation)
    } else {
        null
    }
    val hex64Index = currentHeading?.let { swiftRoundInt(it * 2.0) }
    val locationHexagram = currentHeading?.let { viewModel.reference.mountain(it) }
    val oppositeHexagram = currentHeading?.let { viewModel.reference.oppositeMountain(it) }
    val azimuth = currentHeading?.let { viewModel.reference.direction(it) }
    val isMeasurementLocked = measurement != null
    val headingUnavailable = viewModel.heading.status == CompassHeadingStatus.SensorUnavailable || viewModel.heading.status == CompassHeadingStatus.Error
    // Lining does not block locking when no level sensor is available.
    val liningAvailable = !viewModel.level.isAvailable || viewModel.level.canLock
    val accuracyRecommended = viewModel.heading.accuracy?.let { it.isFinite() && it > 0.0 && it <= 25.0 } ?: false
    val canLock = isMeasurementLocked || (viewModel.isHeadingStable && liningAvailable && currentHeading != null)

    DisposableEffect(Unit) {
        viewModel.startHeading()
        onDispose { viewModel.stopHeading() }
    }

    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // If the observer is added while the owner is already resumed, it receives ON_RESUME at once.
    // Together with the effect above, startHeading therefore runs twice on entry.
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

    LaunchedEffect(profile.id) {
        // The remembered day book is not keyed on the profile, so it is re-read from the cache
        // whenever the profile id changes.
        dayBook = dayBookStore.cached(profile)
        if (dayBook == null) {
            val birthText = profile.apiBirthTime
            // Without a birth time there is nothing to fetch, so the day book stays null.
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

    LaunchedEffect(session) {
        viewModel.loadReference(profile.id, session)
        viewModel.loadHouses(session)
    }

    var previousActive by remember { mutableStateOf(isContentActive) }
    LaunchedEffect(isContentActive) {
        // True only on an inactive-to-active transition. On first composition previousActive
        // already equals isContentActive, so the initial load is left to the session effect.
        val becameActive = previousActive != isContentActive && isContentActive
        previousActive = isContentActive
        if (becameActive) {
            viewModel.loadHouses(session, true)
        }
    }

    // Keyed on the heading doubled and rounded, so this re-runs only in half-degree steps. For
    // example, 12.2° gives 24 and 12.3° gives 25.
    LaunchedEffect(hex64Index) {
        val h = currentHeading
        if (h == null) {
            // Writes only when needed, to avoid an extra state change.
            if (compassMountainIndex != null) compassMountainIndex = null
            return@LaunchedEffect
        }
        val idx = CompassAngle.mountainIndex(h)
        val prev = compassMountainIndex
        if (prev != null) {
            // stay on the current mountain until the heading moves clearly away from its centre
            val centerAngle = prev.toDouble() * 15.0
            // Mountain centres sit 15° apart, so a boundary lies 7.5° out. Keeping the current
            // mountain until the heading is more than 9.5° from its centre adds 2° of hysteresis.
            // This stops the index flickering at a boundary: 9° off the centre keeps it, 10° lets
            // it switch.
            if (abs(CompassAngle.shortestDelta(centerAngle, h)) <= 9.5) return@LaunchedEffect
        }
        if (prev == null || idx != prev) compassMountainIndex = idx
    }

    LaunchedEffect(scrollToMeasureTick) {
        // Tick 0 is the initial value, so the page does not scroll on first composition.
        if (scrollToMeasureTick == 0) return@LaunchedEffect
        // Places the point 30% down the dial box at 30% of the viewport height. With dialTop 600,
        // box height 1000 and viewport 2000, the target is 600 + 300 − 600 = 300. Negative targets
        // clamp to 0.
        val target = dialTopPx + dialScrollViewportHeightPx * 0.3f - scrollState.viewportSize * 0.3f
        scrollState.animateScrollTo(
            value = max(target, 0f).toInt(),
            animationSpec = tween(400, easing = easeInOut),
        )
    }

    // Order sets precedence: permission problems first, then no heading yet, then magnetic
    // interference above 25, then not yet lockable.
    val tip = when {
        viewModel.heading.status == CompassHeadingStatus.PermissionDenied || viewModel.heading.status == CompassHeadingStatus.AuthorizationRequired ->
            viewModel.heading.message ?: "当前按磁北读数。"
        currentHeading == null -> "正在找北。把手机平放，离开金属桌面和磁吸壳。"
        viewModel.heading.accuracy?.let { it.isFinite() && it > 25.0 } ?: false -> "附近有磁场干扰。走开一点，或拿着手机画个八字。"
        !viewModel.canLockMeasurement -> "元气站起来，就能锁。"
        else -> null
    }

    val sky by animateColorAsState(
        targetValue = CompassPainting.skyTop(dayBook, compassMountainIndex),
        animationSpec = tween(800, easing = easeInOut),
        label = "compassSkyTop",
    )

    val gloss = remember { mutableStateOf<CompassGloss?>(null) }
    val lightFeedback = remember { mutableStateOf<AppLightFeedback?>(null) }
    val noteFocused = remember { mutableStateOf(false) }
    val highlightedRecordID = remember { mutableStateOf<String?>(null) }
    val deleteCandidate = remember { mutableStateOf<CompassLocalMeasurementRecord?>(null) }
    val guideOpen = remember { mutableStateOf(false) }
    val scrimStep = remember { mutableFloatStateOf(0f) }
    val skyState = rememberUpdatedState(sky)
    val reference = viewModel.reference
    BoxWithConstraints(
        modifier = modifier
            .fillMaxSize()
            .background(BiographyStyle.paperDeep),
    ) {
        DirectionCompassPage12(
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
            currentMountain = locationHexagram ?: reference.mountains.first(),
            currentDirection = azimuth ?: reference.directions.first(),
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
            readinessHint = tip.orEmpty(),
            focusManager = focusManager,
            lightStore = lightStore,
            onOpenHomeArrangement = onOpenRelatedTool,
            lightFeedback = lightFeedback,
            noteFocused = noteFocused,
            onOpenBiography = onOpenProfileBiography,
            currentOpposite = oppositeHexagram ?: reference.mountains.first(),
            gloss = gloss,
            highlightedRecordID = highlightedRecordID,
            deleteCandidate = deleteCandidate,
            scrollToMeasureTick = scrollToMeasureTickState,
            guideOpen = guideOpen,
            scrimStep = scrimStep,
        )(this)
    }
}
