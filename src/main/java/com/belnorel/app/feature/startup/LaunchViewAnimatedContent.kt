/*
 * Shows the launch intro pages inside a Box and blocks touch input whenever the phase is not
 * Intro. The page index lives in a caller-owned MutableIntState. LaunchIntroPages reads it and
 * writes it back through onPageChange. The season shown is the current scene if one is given,
 * otherwise the cached scene's season.
 */
package com.belnorel.app.feature.startup

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import com.belnorel.app.design.SafeInsets
import com.belnorel.app.feature.today.scene.TodaySeasonScene
import com.belnorel.app.root.LaunchPhase

@Composable
internal fun AnimatedVisibilityScope.LaunchViewAnimatedContent(
    phase: LaunchPhase,
    scene: LaunchSceneCache.Value,
    insets: SafeInsets,
    width: Dp,
    height: Dp,
    currentScene: TodaySeasonScene?,
    onIntroFinished: () -> Unit,
    introPageState: MutableIntState
) {
    // Property delegation makes each read and write go straight to introPageState, so the caller
    // sees page changes.
    var introPage by introPageState

    // Outside the intro phase every pointer event is consumed before children see it.
    val phaseModifier =
        if (phase == LaunchPhase.Intro) {
            Modifier
        } else {
            // Keyed on Unit, so recomposition does not restart the blocking loop; it stops only
            // when the phase becomes Intro and the plain Modifier replaces it.
            Modifier.pointerInput(Unit) {
                awaitPointerEventScope {
                    while (true) {
                        // The Initial pass reaches this parent before its children, so the changes
                        // are already consumed when children see them.
                        val event = awaitPointerEvent(PointerEventPass.Initial)
                        event.changes.forEach { it.consume() }
                    }
                }
            }
        }

    Box(
        modifier =
            phaseModifier,
        propagateMinConstraints = false
    ) {
        // enabled uses the same phase check, so the pages are inactive exactly while input is
        // blocked.
        LaunchIntroPages(
            page = introPage,
            onPageChange = { introPage = it },
            season = currentScene ?: scene.season,
            phenology = scene.phenology,
            topInset = insets.top.value,
            bottomInset = insets.bottom.value,
            onFinish = onIntroFinished,
            enabled = phase == LaunchPhase.Intro,
            size = DpSize(width, height)
        )
    }
}
