/*
 * Lays out the home arrangement screen as layers stacked in one BoxWithConstraints: a two-band
 * background, a pull-stretch scrolling scene, a top bar whose scrim follows the scroll, and
 * overlays for a toast, a gloss card, light feedback, the editor, analysis, plan review, a house
 * switcher and a delete dialog. The class only holds its inputs and draws them through an invoke
 * extension, so it must be called inside a BoxWithConstraintsScope. Visibility flags live on state
 * and viewModel; each overlay reads its flag and writes it back when dismissed. Later siblings
 * draw above earlier ones, and zIndex lifts the toast, gloss card and editor further.
 */
package com.belnorel.app.feature.tools.homearrangement

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.AppSession
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.design.AppTheme
import com.belnorel.app.design.AppTopBarMetrics
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.SafeInsets
import com.belnorel.app.design.easeOut
import com.belnorel.app.ink.InkTopBarScrimBackdrop
import com.belnorel.app.ink.InkTopBarScroll
import com.belnorel.app.shared.AppDialog
import com.belnorel.app.shared.AppFullScreenPresentation
import com.belnorel.app.shared.AppLightCompletion
import com.belnorel.app.shared.AppLightInteractionStore
import com.belnorel.app.shared.AppModal
import com.belnorel.app.shared.AppModalConfiguration
import com.belnorel.app.shared.PullStretchScrollColumn
import com.belnorel.app.shared.TopPullStretchState
import kotlinx.coroutines.CoroutineScope

/**
 * Holds every value the screen needs, so the composable body reads fields instead of taking
 * parameters.
 */
internal class HomeArrangementPageContent(
    val insets: SafeInsets,
    val house: YangzhaiHouseResponse?,
    val scroll: ScrollState,
    val pullStretch: TopPullStretchState,
    val state: HomePageState,
    val viewModel: HomeArrangementViewModel,
    val onDismiss: () -> Unit,
    val message: String?,
    val isPlanBusy: Boolean,
    val awaitingDeletion: State<Boolean>,
    val pickIntakePhoto: () -> Unit,
    val reading: HomeSceneLexicon.Reading?,
    val lightStore: AppLightInteractionStore,
    val pickReplacePhoto: () -> Unit,
    val session: AppSession,
    val scope: CoroutineScope,
    val userSession: State<UserSession?>,
    val allProfiles: State<List<HomeProfile>>,
) {
    @Composable
    operator fun BoxWithConstraintsScope.invoke() {
        // Scene height is derived from the height left between the safe insets.
        val availableHeight = maxHeight - insets.top - insets.bottom
        // With no house the scene takes 46% of the free height, so 800dp available gives 368dp;
        // with a house, homeCompactSceneHeight decides.
        val sceneHeight = if (house == null) availableHeight * 0.46f else homeCompactSceneHeight(availableHeight)

        // Drawn first so it stays behind everything: a fixed 700dp sky band, then paperDeep
        // filling whatever height remains through weight.
        Column(Modifier.fillMaxSize()) {
            Box(Modifier.fillMaxWidth().height(700.dp).background(HomeSceneCanvasSupport.run { inkSkyTop() }))
            Box(Modifier.fillMaxWidth().weight(1f).background(BiographyStyle.paperDeep))
        }

        PullStretchScrollColumn(
            scrollState = scroll,
            stretch = pullStretch,
            modifier = Modifier.fillMaxSize(),
        ) {
            // The scene object is built and then invoked with the column scope; width comes from
            // the outer box through this@invoke, because inside this lambda this is the column
            // scope.
            HomeArrangementSceneContent(
                pullStretch = pullStretch,
                viewModel = viewModel,
                house = house,
                isPlanBusy = isPlanBusy,
                state = state,
                width = this@invoke.maxWidth,
                sceneH = sceneHeight,
                awaitingDeletion = awaitingDeletion,
                pickIntakePhoto = pickIntakePhoto,
                reading = reading,
                lightStore = lightStore,
                pickReplacePhoto = pickReplacePhoto,
                session = session,
                scope = scope,
                userSession = userSession,
            )(this)
        }

        // Maps scrolling over the scene height to a scrim step. The step is written only when it
        // differs, which avoids needless state writes, and any reported step clears gloss, so
        // scrolling closes the gloss card.
        InkTopBarScroll(
            scrollState = scroll,
            scrollDistance = sceneHeight,
            onStepChange = { step ->
                if (step != state.scrimStep) state.scrimStep = step
                if (state.gloss != null) state.gloss = null
            },
        )
        // Sits after the scroll column so it covers content under the bar, and before the bar so
        // the bar stays on top.
        InkTopBarScrimBackdrop(scrimStep = state.scrimStep, drawsTopShade = false)

        // contentAlpha reuses scrimStep, so the bar content fades in step with the backdrop.
        HomeTopBar(
            model = viewModel,
            house = house,
            contentAlpha = state.scrimStep,
            modifier = Modifier.padding(top = insets.top),
            onSwitchHouse = { state.isHouseSwitcherPresented = true },
            onBack = onDismiss,
        )

        // Places the toast 6dp below the top bar and slides it in from one full height above over
        // 180ms.
        AnimatedVisibility(
            visible = message != null,
            modifier = Modifier.align(Alignment.TopCenter).padding(top = insets.top + AppTopBarMetrics.height + 6.dp).zIndex(6f),
            enter = slideInVertically(animationSpec = tween(180, easing = easeOut), initialOffsetY = { full -> -full }) + fadeIn(tween(180, easing = easeOut)),
            exit = slideOutVertically(animationSpec = tween(180, easing = easeOut), targetOffsetY = { full -> -full }) + fadeOut(tween(180, easing = easeOut)),
        ) { ToastSlot(message) }

        // Reads gloss once so the visibility check and the card receive the same value.
        val gloss = state.gloss
        AnimatedVisibility(
            visible = gloss != null,
            modifier = Modifier.align(Alignment.BottomCenter).zIndex(5f),
            enter = slideInVertically(animationSpec = tween(200, easing = easeOut), initialOffsetY = { full -> full }) + fadeIn(tween(200, easing = easeOut)),
            exit = slideOutVertically(animationSpec = tween(200, easing = easeOut), targetOffsetY = { full -> full }) + fadeOut(tween(200, easing = easeOut)),
        ) { HomeGlossCardContent(gloss, state)(this) }

        AppLightCompletion(feedback = state.lightFeedback, onFinish = { feedback -> state.lightFeedback = feedback }, accent = BiographyStyle.vermilion)

        // zIndex 20 keeps the editor above the toast at 6 and the gloss card at 5.
        AnimatedVisibility(
            visible = viewModel.isEditorPresented,
            modifier = Modifier.zIndex(20f),
            enter = slideInVertically(animationSpec = tween(220, easing = easeOut), initialOffsetY = { full -> full }) + fadeIn(tween(220, easing = easeOut)),
            exit = slideOutVertically(animationSpec = tween(220, easing = easeOut), targetOffsetY = { full -> full }) + fadeOut(tween(220, easing = easeOut)),
        ) {
            HomeEditorContent(viewModel, allProfiles)(this)
        }

        // The empty onDismiss means the user cannot close the analysis; it disappears only when
        // isPlanBusy turns false.
        AppFullScreenPresentation(presented = isPlanBusy, onDismiss = {}) {
            HomeAnalysisContent(viewModel, house)()
        }

        AppFullScreenPresentation(
            presented = viewModel.isPlanReviewPresented,
            onDismiss = { value -> viewModel.isPlanReviewPresented = value },
        ) { HomePlanReviewContent(viewModel)() }

        AppModal(
            presented = state.isHouseSwitcherPresented,
            onDismiss = { value -> state.isHouseSwitcherPresented = value },
            configuration = AppModalConfiguration.adjustable,
            accent = BiographyStyle.vermilion,
            adjustableContent = { HomeHouseSwitcherSlot(viewModel, house, state) },
        )

        // The dialog shows while a house is pending deletion; the pending house is cleared only
        // when the dismiss value is false.
        AppDialog(
            presented = state.pendingDeleteHouse != null,
            onDismiss = { value -> if (!value) state.pendingDeleteHouse = null },
            accent = AppTheme.danger,
        ) { PendingDeleteDialogSlot(state, viewModel) }
    }
}
