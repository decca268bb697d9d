/*
 * Draws the direction compass page as stacked layers inside a BoxWithConstraints. A sky-colored
 * band sits at the back, with the scrolling page content over it. The top bar scrim and top bar
 * come next, then a bottom gloss sheet, a completion banner and a delete confirmation. Because the
 * layers are emitted in that order, later ones draw above earlier ones. Scrolling drives the scrim
 * through InkTopBarScroll, which reports a step into scrimStep. The backdrop and top bar then read
 * that step back. The MutableState fields are shared with DirectionCompassPageContent, which reads
 * and writes them, while the overlays react to the same values.
 */
package com.belnorel.app.feature.tools.directioncompass

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.api.TodayDayBook
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.design.AppTheme
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.SafeInsets
import com.belnorel.app.design.easeOut
import com.belnorel.app.ink.InkTopBarScroll
import com.belnorel.app.ink.InkTopBarScrimBackdrop
import com.belnorel.app.shared.AppLightFeedback
import com.belnorel.app.shared.AppLightInteractionStore
import com.belnorel.app.shared.AppLightCompletion
import com.belnorel.app.shared.AppDialog
import com.belnorel.app.shared.PullStretchScrollColumn
import com.belnorel.app.shared.TopPullStretchState

/**
 * Holds every value and callback the page layers need, so the page can hand them over as one
 * object. Callers must invoke it with the scope of the box these layers are stacked in, because
 * that scope supplies both the size and the align modifier.
 */
internal class DirectionCompassPageLayers(
    private val insets: SafeInsets,
    private val scrollState: ScrollState,
    private val pullStretch: TopPullStretchState,
    private val topBarProfile: CompassTopBarProfile,
    private val isProfilePickerPresented: Boolean,
    private val viewModel: DirectionCompassViewModel,
    private val onDismiss: () -> Unit,
    private val onCreateProfile: () -> Unit,
    private val onToggleProfilePicker: () -> Unit,
    private val skyColor: State<Color>,
    private val displayedHeading: Double?,
    private val currentMountain: CompassMountain?,
    private val currentDirection: CompassDirection?,
    private val reduceMotion: Boolean,
    private val sceneMountainIndex: MutableState<Int?>,
    private val isSteady: Boolean,
    private val book: MutableState<TodayDayBook?>,
    private val density: Density,
    private val profile: HomeProfile,
    private val sensorUnavailable: Boolean,
    private val dialTop: MutableFloatState,
    private val dialHeightPx: MutableFloatState,
    private val locked: CompassLockedMeasurement?,
    private val levelOK: Boolean,
    private val accuracyOK: Boolean,
    private val isLocked: Boolean,
    private val readinessHint: String?,
    private val focusManager: FocusManager,
    private val lightStore: AppLightInteractionStore,
    private val onOpenHomeArrangement: () -> Unit,
    private val lightFeedback: MutableState<AppLightFeedback?>,
    private val noteFocused: MutableState<Boolean>,
    private val onOpenBiography: () -> Unit,
    private val currentOpposite: CompassMountain?,
    private val gloss: MutableState<CompassGloss?>,
    private val highlightedRecordID: MutableState<String?>,
    private val deleteCandidate: MutableState<CompassLocalMeasurementRecord?>,
    private val scrollToMeasureTick: MutableIntState,
    private val guideOpen: MutableState<Boolean>,
    private val scrimStep: MutableFloatState,
) {
    // Recomposes whenever a state it reads changes: skyColor, scrimStep, gloss or lightFeedback.
    @Composable
    operator fun invoke(boxWithConstraintsScope: BoxWithConstraintsScope) {
                val maxWidth = boxWithConstraintsScope.maxWidth
                // Gives the compass scene its height and the scroll range for the scrim. Example:
                // maxHeight 800.dp with insets 40.dp top and 20.dp bottom gives 740.dp * 0.46 =
                // 340.4.dp.
                val contentHeight = (boxWithConstraintsScope.maxHeight - insets.top - insets.bottom) * 0.46f
                // A fixed 700.dp band painted with the current sky color. It stays behind the
                // scrolling content and does not scroll with it.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(700.dp)
                        .background(skyColor.value),
                )
                // Fills the box and applies imePadding, so content can scroll clear of the
                // on-screen keyboard while pullStretch handles overscroll at the top.
                PullStretchScrollColumn(
                    scrollState = scrollState,
                    pull = pullStretch,
                    modifier = Modifier
                        .fillMaxSize()
                        .imePadding(),
                ) {
                    // A new DirectionCompassPageContent is built on each recomposition from the
                    // current fields. Content() then runs with it as receiver, so the page body
                    // reads the same shared state objects the overlays below use.
                    with(DirectionCompassPageContent(
                        width = maxWidth,
                        sceneH = contentHeight,
                        insets = insets,
                        pullStretch = pullStretch,
                        displayedHeading = displayedHeading,
                        currentMountain = currentMountain,
                        currentDirection = currentDirection,
                        reduceMotion = reduceMotion,
                        sceneMountainIndex = sceneMountainIndex,
                        isSteady = isSteady,
                        book = book,
                        density = density,
                        profile = profile,
                        viewModel = viewModel,
                        sensorUnavailable = sensorUnavailable,
                        onCreateProfile = onCreateProfile,
                        dialTop = dialTop,
                        dialHeightPx = dialHeightPx,
                        locked = locked,
                        levelOK = levelOK,
                        accuracyOK = accuracyOK,
                        isLocked = isLocked,
                        readinessHint = readinessHint,
                        focusManager = focusManager,
                        lightStore = lightStore,
                        onOpenHomeArrangement = onOpenHomeArrangement,
                        lightFeedback = lightFeedback,
                        noteFocused = noteFocused,
                        onOpenBiography = onOpenBiography,
                        currentOpposite = currentOpposite,
                        gloss = gloss,
                        highlightedRecordID = highlightedRecordID,
                        deleteCandidate = deleteCandidate,
                        scrollToMeasureTick = scrollToMeasureTick,
                        guideOpen = guideOpen,
                    )) { Content() }
                }
                // Only write the scrim step when it actually changes.
                val onScrimStep = remember { { n: Float -> if (n != scrimStep.floatValue) scrimStep.floatValue = n } }
                // Receives the same scroll state and contentHeight as its range, and reports steps
                // through onScrimStep into scrimStep.
                InkTopBarScroll(
                    scroll = scrollState,
                    range = contentHeight,
                    onStepChange = onScrimStep,
                )
                // Reading scrimStep.floatValue here and in the top bar recomposes both whenever a
                // new step is written.
                InkTopBarScrimBackdrop(
                    step = scrimStep.floatValue,
                    inverse = false,
                )
                // The top bar receives the scrim step as its target-picker visibility value, so it
                // follows the same scroll progress as the backdrop.
                CompassTopBar(
                    targetPickerVisible = scrimStep.floatValue,
                    topInset = insets.top,
                    profile = topBarProfile,
                    preview = isProfilePickerPresented,
                    onBack = remember(viewModel, onDismiss) {
                        {
                            // The back lambda is remembered per viewModel and onDismiss. It logs
                            // the click, then stops heading updates before dismissing, so the
                            // sensor stream ends before the page is left.
                            Analytics.click("top_bar_stop_heading")
                            viewModel.stopHeading()
                            onDismiss()
                        }
                    },
                    onCreateProfile = onCreateProfile,
                    onToggleProfilePicker = onToggleProfilePicker,
                )
                // The gloss sheet appears while gloss is non-null and is pinned bottom center
                // through the scope's align. It slides in from its full own height and fades from
                // 0 over 200 ms, then reverses the same way on exit.
                AnimatedVisibility(
                    visible = gloss.value != null,
                    modifier = with(boxWithConstraintsScope) { Modifier.align(Alignment.BottomCenter) },
                    enter = slideInVertically(initialOffsetY = { it }, animationSpec = tween(durationMillis = 200, easing = easeOut)) + fadeIn(animationSpec = tween(durationMillis = 200, easing = easeOut), initialAlpha = 0f),
                    exit = slideOutVertically(targetOffsetY = { it }, animationSpec = tween(durationMillis = 200, easing = easeOut)) + fadeOut(animationSpec = tween(durationMillis = 200, easing = easeOut), targetAlpha = 0f)
                ) {
                    DirectionCompassGlossContent(gloss = gloss)
                }
                // Shows the current light feedback in the vermilion accent and writes back
                // whatever value the completion hands to onDismiss.
                AppLightCompletion(
                    feedback = lightFeedback.value,
                    onDismiss = { lightFeedback.value = it },
                    accent = BiographyStyle.vermilion,
                )
                // The confirmation reads the candidate itself and shows nothing while it is null.
                DirectionCompassDeleteConfirm(
                    deleteCandidate = deleteCandidate,
                    viewModel = viewModel,
                )
    }
}
