/*
 * Draws the mindful-moment screen inside a BoxWithConstraints scope. A fixed sky band sits over a
 * paper fill. Above that, a crossfade switches between the scrolling ready view and the stage
 * view, with the top-bar scrim and the top bar layered on top. All mutable screen state comes in
 * as Compose state holders owned by the caller; the code reads them during composition and writes
 * them from callbacks. The ready view writes the scrim step as it scrolls, and both the backdrop
 * and the top bar read it, but only while isReady is true.
 */
package com.belnorel.app.feature.tools.mindfulmoment

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.easeInOut
import com.belnorel.app.feature.biography.ink.BiographySceneModel
import com.belnorel.app.feature.biography.ink.inkSkyTop
import com.belnorel.app.ink.InkTopBarScrimBackdrop
import com.belnorel.app.shared.AppLightInteractionRecord

/**
 * Holds no state of its own: each state holder is read during composition, so when a callback
 * writes one, the composables that read it recompose.
 */
internal class MindfulMomentBoxContent(
    private val isReady: Boolean,
    private val reduceMotion: Boolean,
    private val controller: MindfulMomentController,
    private val onDismiss: () -> Unit,
    private val sceneModel: BiographySceneModel,
    private val recentSits: List<AppLightInteractionRecord>,
    private val onOpenMoodJournal: () -> Unit,
    private val hourState: MutableState<MindfulHour>,
    private val scrimStepState: MutableFloatState,
    private val takeawayState: MutableState<MindfulTakeaway?>,
    private val takeawayWrittenState: MutableState<Boolean>,
    private val didRecordThisSitState: MutableState<Boolean>,
    private val showsLeaveConfirmState: MutableState<Boolean>,
) {
    @Composable
    fun invoke(
        boxScope: BoxWithConstraintsScope,
    ) {
        val maxWidth = boxScope.maxWidth
        val maxHeight = boxScope.maxHeight
        // The scene height is 46% of the available height; for example, 800dp gives 368dp, which
        // is passed to the ready view.
        val sceneH = maxHeight * 0.46f
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart,
        ) {
            // Background: a sky-coloured top band over the deep paper fill.
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // This is a fixed 700dp sky band; through weight, the paper box below takes
                // whatever height remains, which is none when the box is 700dp tall or shorter.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(700.dp)
                        .background(sceneModel.inkSkyTop),
                )
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .background(BiographyStyle.paperDeep),
                )
            }
            // Shows the ready scroll when isReady is true and the stage otherwise; with reduce
            // motion the swap takes 0 ms instead of an 800 ms ease-in-out fade.
            Crossfade(
                targetState = isReady,
                animationSpec = tween(
                    durationMillis = if (reduceMotion) 0 else 800,
                    easing = easeInOut,
                ),
                label = "mindful-phase",
            ) { ready ->
                if (ready) {
                    var hour = hourState.value
                    ReadyScroll(
                        maxWidth = maxWidth,
                        sceneH = sceneH,
                        sceneModel = sceneModel,
                        controller = controller,
                        displayCatalogHour = hour,
                        recentSits = recentSits,
                        onScrimStepChange = { v ->
                            if (v != scrimStepState.floatValue) {
                                // Writing only when the value changes skips a state write, and the
                                // recomposition of the scrim and top bar it would cause, for each
                                // scroll report of an unchanged step.
                                scrimStepState.floatValue = v
                            }
                        },
                    )
                } else {
                    var takeaway = takeawayState.value
                    var takeawayWritten = takeawayWrittenState.value
                    var onWritten = { takeawayWrittenState.value = true }
                    // All three stage callbacks clear the takeaway, its written flag and the
                    // record flag, then call prepareAgain; they differ only afterwards: this one
                    // also starts a new sit at once, onAgain stays prepared, and onDone opens the
                    // mood journal.
                    var onStartAgain = {
                        Analytics.click("stage_controls_takeaway_written_2")
                        resetTakeaway(takeawayWrittenState, takeawayState, didRecordThisSitState)
                        controller.prepareAgain()
                        controller.start()
                    }
                    var onAgain = {
                        Analytics.click("stage_controls_takeaway_written_3")
                        resetTakeaway(takeawayWrittenState, takeawayState, didRecordThisSitState)
                        controller.prepareAgain()
                    }
                    var onDone = {
                        Analytics.click("stage_controls_takeaway_written")
                        resetTakeaway(takeawayWrittenState, takeawayState, didRecordThisSitState)
                        controller.prepareAgain()
                        onOpenMoodJournal()
                    }
                    Stage(sceneModel, controller, takeaway, takeawayWritten, onWritten, onStartAgain, onAgain, onDone)
                }
            }
            // Outside the ready phase the scrim is forced to 0, so a step left over from scrolling
            // does not show over the stage.
            InkTopBarScrimBackdrop(
                scrimOpacity = if (isReady) scrimStepState.floatValue else 0f,
                extendedForLanding = false,
            )
            TopBar(
                scrimOpacity = if (isReady) scrimStepState.floatValue else 0f,
                onLeave = {
                    // Confirm leaving while a session is active, else stop and dismiss.
                    Analytics.click("top_bar_shows_leave_confirm")
                    if (controller.isSessionActive) {
                        // Only raises the confirmation flag; the session is not stopped here.
                        showsLeaveConfirmState.value = true
                    } else {
                        // The controller is stopped before the dismiss callback runs.
                        controller.stopAll()
                        onDismiss()
                    }
                },
            )
        }
    }
}
