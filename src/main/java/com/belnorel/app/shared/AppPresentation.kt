package com.belnorel.app.shared

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.AppTheme
import com.belnorel.app.design.ContinuousRoundedRectShape

// Tells descendants whether their presentation is still shown (true) or currently leaving (false).
val LocalPresentationActive: ProvidableCompositionLocal<Boolean> = compositionLocalOf { true }

// Animates a panel's enter and exit instead of popping it: runs 0→1 when shown and 1→0 when
// dismissed, and keeps composing the content until the exit animation has finished.
//
// Callers query `LocalPresentationActive`: during the 1→0 exit it is `false`, so descendants that
// run transient logic can react to the panel leaving.
@Composable
fun PresentationTransition(visible: Boolean, spec: FiniteAnimationSpec<Float>, content: @Composable (progress: () -> Float) -> Unit) {
    // `progress` drives the 0..1 enter/exit.
    val progress = remember { Animatable(0f) }
    // Keep composing the content until the exit animation has finished.
    var composed by remember { mutableStateOf(visible) }
    // Read through updated state so a changed spec is used by the next animation without
    // restarting the effect.
    val currentSpec by rememberUpdatedState(spec)
    // Keyed on `visible` alone, so a toggle cancels the running animation and starts the new one
    // from the current progress value, not from 0 or 1.
    LaunchedEffect(visible) {
        if (visible) {
            // Set before animating so the content is composed at the current progress and visibly
            // animates in.
            composed = true
            progress.animateTo(1f, currentSpec)
        } else {
            progress.animateTo(0f, currentSpec)
            // Only runs once the exit animation completes. If `visible` flips back mid-exit, the
            // effect is cancelled before reaching here, and the content stays composed.
            composed = false
        }
    }
    // `composed` starts equal to `visible`, so content shown initially still animates in from 0.
    if (composed) {
        // `visible` is true while the content is shown; during the 1→0 exit it's false,
        // which is what LocalPresentationActive reports to descendants.
        CompositionLocalProvider(LocalPresentationActive provides visible) { content { progress.value } }
    }
}

// --- Shared sheet/dialog backgrounds ----------------------------------------

val AppBottomPanelShape = ContinuousRoundedRectShape(
    topStart = AppPresentationStyle.panelCornerRadius,
    topEnd = AppPresentationStyle.panelCornerRadius,
    bottomStart = 0.dp,
    bottomEnd = 0.dp,
)

// Panel fill and border with rounded top corners and square bottom corners.
fun Modifier.appBottomPanelBackground(
    accent: Color = AppTheme.interactionAccent,
): Modifier = this.continuousPaper(
    fill = AppTheme.surface,
    border = AppTheme.interactionBorder,
    borderWidth = 0.8.dp,
    radiusTopStart = AppPresentationStyle.panelCornerRadius,
    radiusTopEnd = AppPresentationStyle.panelCornerRadius,
    radiusBottomStart = 0.dp,
    radiusBottomEnd = 0.dp,
)

@Composable
fun AppBottomPanelBackground(
    accent: Color = AppTheme.interactionAccent,
    modifier: Modifier = Modifier,
) {
    Box(modifier.appBottomPanelBackground(accent))
}
