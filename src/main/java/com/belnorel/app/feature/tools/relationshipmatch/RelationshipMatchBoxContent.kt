/*
 * Lays out the relationship-match screen inside a constrained box, stacking a two-tone backdrop,
 * the scrolling pair page, the top bar with its scrim, a floating gloss card, a completion overlay
 * and the profile swap sheet. Apart from one remembered slot, the screen keeps no state of its
 * own: every state holder comes from the caller and is either read here, passed down to the page
 * body, or written back through callbacks. The scroll state drives two things, the overscroll pull
 * handed to the page body and the scrim step that the top bar and its backdrop read. RmPageBody
 * only turns the Dp sizes into plain numbers and invokes the lambda that
 * RelationshipMatchPageContent returns.
 */
package com.belnorel.app.feature.tools.relationshipmatch

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.padding
import com.belnorel.app.feature.biography.ui.BiographyGlossCard
import com.belnorel.app.feature.tools.almanac.AlmanacPull

import com.belnorel.app.core.api.TodayCopy
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.AppSession
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.SafeInsets
import com.belnorel.app.design.easeOut
import com.belnorel.app.feature.biography.ink.BiographyInk
import com.belnorel.app.feature.biography.ui.BiographyGloss
import com.belnorel.app.feature.season.ScheduleMemoEntryContext
import com.belnorel.app.feature.tools.almanac.rememberAlmanacPull
import com.belnorel.app.ink.InkDaylight
import com.belnorel.app.ink.InkPalette
import com.belnorel.app.ink.InkTopBarScrimBackdrop
import com.belnorel.app.ink.InkTopBarScroll
import com.belnorel.app.shared.AppLightCompletion
import com.belnorel.app.shared.AppLightFeedback
import com.belnorel.app.shared.AppLightInteractionRecord
import com.belnorel.app.shared.AppLightInteractionStore

import java.time.LocalDateTime

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Children are placed in the receiver's Box, so later calls draw above earlier ones: the backdrop
 * is at the bottom, then the page body, the top bar layers, the gloss card, the completion overlay
 * and the swap sheet on top.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun BoxWithConstraintsScope.RelationshipMatchBoxContent(
    insets: SafeInsets,
    scrollState: ScrollState,
    profile: HomeProfile,
    onDismiss: () -> Unit,
    onCreateProfile: () -> Unit,
    copy: TodayCopy,
    session: AppSession,
    viewModel: RelationshipPairViewModel,
    scope: CoroutineScope,
    bookState: State<RelationshipPairBook?>,
    onOpenBiography: (HomeProfile) -> Unit,
    phaseState: State<RelationshipPairViewModel.Phase>,
    modeState: State<RelationshipPairViewModel.Mode>,
    partnerState: State<HomeProfile?>,
    focusObjectState: MutableState<RelationshipPairFocus?>,
    candidatesState: State<List<HomeProfile>>,
    showsSwapSheetState: MutableState<Boolean>,
    forceDemoState: MutableState<Boolean>,
    onOpenScheduleMemo: (ScheduleMemoEntryContext) -> Unit,
    onOpenTodayReference: () -> Unit,
    lightStore: AppLightInteractionStore,
    store: RelationshipPairStore,
    lightRecordsState: State<List<AppLightInteractionRecord>>,
    showsWhyState: MutableState<Boolean>,
    openNotesState: MutableState<Set<String>>,
    glossState: MutableState<BiographyGloss?>,
    focusJobState: MutableState<Job?>,
    scrollTopTokenState: MutableIntState,
    lightFeedbackState: MutableState<AppLightFeedback?>,
    previewDemoState: MutableState<RelationshipPairBook?>,
    scrimStepState: MutableState<Float>,
    profilesState: State<List<HomeProfile>>,
    relationIdState: State<String?>
) {
        val pageWidth = maxWidth
        // pageHeight feeds both the hero size and the pull distance. For example, a 800 dp page
        // with 40 dp top and 20 dp bottom insets gives a hero of (800 − 60) × 0.46 = 340.4 dp.
        val pageHeight = maxHeight
        // The hero takes 46% of the height left between the safe insets.
        val heroHeight = (pageHeight - insets.top - insets.bottom) * 0.46f
        // Keyed only on the book, so the clock is read when the book changes and not on later
        // recompositions. The sky colour therefore reflects the time of the last book change.
        val pageTone = remember(bookState.value) {
            bookState.value?.let { real ->
                val model = RelationshipPairScene.model(real, LocalDateTime.now())
                InkPalette(model.inkTermIndex, model.dayPhase).skyTop.color
            } ?: InkPalette(BiographyInk.termIndex(0, true), InkDaylight.phase()).skyTop.color
        }
        // The sky-coloured band sits behind the top of the page and paperDeep sits behind the
        // rest, so any area the body uncovers while it is pulled shows a matching colour.
        Column(Modifier.fillMaxSize()) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(700.dp)
                    .background(pageTone)
            )
            // The weight gives this box whatever height is left below the 700 dp band. It gets
            // none when the page is shorter than 700 dp.
            Box(
                Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .background(BiographyStyle.paperDeep)
            )
        }
        val density = LocalDensity.current
        // The pull needs the page height in pixels, so it is converted with the current density.
        // The same density is passed on to the body.
        val unitDp = rememberAlmanacPull(scrollState, with(density) { pageHeight.toPx() })
        // Providing null removes the default overscroll effect inside the body, so the pull is the
        // only response to overscroll.
        CompositionLocalProvider(LocalOverscrollConfiguration provides null) {
            RmPageBody(
                unitDp, scrollState, pageWidth, heroHeight, density,
                profile, copy, bookState, onOpenBiography, scope, onCreateProfile,
                phaseState, modeState, viewModel, session, partnerState, focusObjectState,
                candidatesState, showsSwapSheetState, forceDemoState, onOpenScheduleMemo,
                onOpenTodayReference, lightStore, store, lightRecordsState, showsWhyState,
                openNotesState, glossState, focusJobState, scrollTopTokenState,
                lightFeedbackState, previewDemoState
            )
        }
        // The step is written only when it differs from the current value, which avoids a state
        // write, and the recomposition it triggers, on every scroll frame that leaves the step
        // unchanged.
        InkTopBarScroll(scrollState, heroHeight) { step ->
            if (step != scrimStepState.value) scrimStepState.value = step
        }
        InkTopBarScrimBackdrop(stickyProgress = scrimStepState.value, Modifier, false)
        PairTopBar(profile, scrimStepState.value, insets.top, onDismiss, onCreateProfile)
        // A one-slot holder keeps the last non-null gloss. When glossState is cleared, the exit
        // animation can still draw the card while it slides out, instead of showing empty content.
        val gloss = remember { arrayOfNulls<BiographyGloss>(1) }
        // A null gloss leaves the previous entry in place, and a new gloss replaces it.
        gloss.also { it[0] = glossState.value ?: it[0] }
        // The card enters from a spring (damping 0.86, stiffness 341) and leaves on a 200 ms
        // ease-out tween. In both directions it slides by its own full height.
        AnimatedVisibility(
            visible = glossState.value != null,
            modifier = Modifier.align(Alignment.BottomCenter),
            enter = slideInVertically(spring(0.86f, 341f)) { it } +
                fadeIn(spring(0.86f, 341f)),
            exit = slideOutVertically(tween(200, 0, easeOut)) { it } +
                fadeOut(tween(200, 0, easeOut))
        ) {
            // The slot is null only before any gloss has ever been shown.
            gloss[0]?.let { g ->
                FloatingGlossPanel(
                    gloss = g,
                    bottomPad = insets.bottom + RmGlossBottomPad,
                    onDismiss = { glossState.value = null }
                )
            }
        }
        // The overlay receives the current feedback together with a setter, so it can replace or
        // clear the feedback itself.
        AppLightCompletion(lightFeedbackState.value, { lightFeedbackState.value = it }, BiographyStyle.vermilion)
        // Only non-preview profiles with a non-empty apiBirthTime are offered. With no partner the
        // right id is an empty string, and with no relation id the relation falls back to
        // "general". Options are empty until a book with a relation exists.
        RelationshipSwapSheetHost(
            isPresented = showsSwapSheetState.value,
            onPresentedChange = { showsSwapSheetState.value = it },
            footerHeight = pageWidth,
            profiles = profilesState.value.filter { !it.isPreview && !it.apiBirthTime.isNullOrEmpty() },
            leftId = profile.id,
            rightId = partnerState.value?.id ?: "",
            relation = relationIdState.value ?: "general",
            options = bookState.value?.relation?.options.orEmpty(),
            copy = copy,
            onConfirm = remember(profile, session, viewModel, scope) {
                // The handler is remembered, so one instance is reused until the profile, session,
                // view model or scope changes. The two state holders are passed as holders, not as
                // their current values.
                ConfirmSwapHandler(profile, session, viewModel, showsSwapSheetState, forceDemoState, scope)
            },
            onCreate = { showsSwapSheetState.value = false; scope.launch { onCreateProfile() } }
        )
}

/** Space under the floating gloss card, above the bottom safe inset. */
internal val RmGlossBottomPad = 24.dp

/** The gloss card floating at the page's bottom; [bottomPad] lifts it off the edge. */
@Composable
internal fun FloatingGlossPanel(gloss: BiographyGloss, bottomPad: Dp, onDismiss: () -> Unit) {
    // The bottom padding belongs to the animated content, so the slide distance includes the
    // padding as well as the card.
    Box(Modifier.padding(bottom = bottomPad)) { BiographyGlossCard(gloss = gloss, onClose = onDismiss) }
}

/** The scrolling page body: the pair scene and the paper, pulled down with the overscroll. */
@Composable
internal fun RmPageBody(
    pull: AlmanacPull, scrollState: ScrollState, pageWidth: Dp, heroHeight: Dp, density: Density,
    profile: HomeProfile, copy: TodayCopy, bookState: State<RelationshipPairBook?>,
    onOpenBiography: (HomeProfile) -> Unit, scope: CoroutineScope, onCreateProfile: () -> Unit,
    phaseState: State<RelationshipPairViewModel.Phase>, modeState: State<RelationshipPairViewModel.Mode>,
    viewModel: RelationshipPairViewModel, session: AppSession, partnerState: State<HomeProfile?>,
    focusState: MutableState<RelationshipPairFocus?>, candidatesState: State<List<HomeProfile>>,
    showsSwapSheetState: MutableState<Boolean>, forceDemoState: MutableState<Boolean>,
    onOpenScheduleMemo: (ScheduleMemoEntryContext) -> Unit, onOpenTodayReference: () -> Unit,
    lightStore: AppLightInteractionStore, store: RelationshipPairStore,
    lightRecordsState: State<List<AppLightInteractionRecord>>, showsWhyState: MutableState<Boolean>,
    openNotesState: MutableState<Set<String>>, glossState: MutableState<BiographyGloss?>,
    focusJobState: MutableState<Job?>, scrollTopTokenState: MutableIntState,
    lightFeedbackState: MutableState<AppLightFeedback?>, previewDemoState: MutableState<RelationshipPairBook?>,
) {
    // Dp sizes are passed as their raw dp numbers, not as pixels. The arguments follow
    // RelationshipMatchPageContent's positional order, which differs from this function's own
    // order: scope comes after onCreateProfile and bookState after session. The composable that
    // the call returns is invoked immediately.
    RelationshipMatchPageContent(
        pull, scrollState, pageWidth.value, heroHeight.value, density, profile, copy, onOpenBiography,
        onCreateProfile, scope, viewModel, session, bookState, phaseState, modeState, partnerState,
        focusState, candidatesState, showsSwapSheetState, forceDemoState, onOpenScheduleMemo,
        onOpenTodayReference, lightStore, store, lightRecordsState, showsWhyState, openNotesState,
        glossState, focusJobState, scrollTopTokenState, lightFeedbackState, previewDemoState,
    )()
}
