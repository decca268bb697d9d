/*
 * Fills the screen inside the navigation bar inset, with side and bottom padding, and shows one of
 * two centered contents chosen by stage. The creating view gets the animated progress, the tick
 * count and the checklist. Every other stage shows the rising view with the address name and the
 * risen figure. Reading progress.value and the state holders during composition makes this box
 * recompose whenever an animation frame or tick changes them.
 */
package com.belnorel.app.feature.biography

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.IntState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun BiographyIntakeStageBox(
    st: IntakeStage,
    state: BiographyIntakeState,
    progress: Animatable<Float, AnimationVector1D>,
    creatingTickDelegate: IntState,
    risenFigureDelegate: State<String?>
) {
    Box(
        modifier = Modifier.fillMaxSize()
            .navigationBarsPadding()
            .padding(start = 22.dp, end = 22.dp, bottom = 12.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Any stage other than Creating falls through to RisingContent, so a new stage lands in
        // that branch.
        if (st == IntakeStage.Creating) {
            CreatingContent(
                state.forOther,
                progress.value,
                creatingTickDelegate.intValue,
                state.creatingChecklist,
            )
        } else {
            // The risen figure may be null and is passed on unchanged.
            RisingContent(
                state.forOther,
                state.addressName,
                risenFigureDelegate.value,
            )
        }
    }
}
