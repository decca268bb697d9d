/*
 * Builds the schedule memo page as a stack inside the constraints box, with each child drawn over
 * the one before. The order is a fixed sky-and-paper backdrop, the pull-stretch scroll column, the
 * top-bar scrim and top bar, the gloss panel, the selection overlay, the message badge and the
 * completion effect. Before drawing, it writes the viewport height and the top anchor fraction,
 * both taken from the current constraints, into the controller. Scrolling sets the scrim step and
 * clears the gloss through InkTopBarScroll. The page state's gloss and the view model's message
 * show or hide the two bottom panels.
 */
package com.belnorel.app.feature.tools.schedulememo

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
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.api.TodayCopy
import com.belnorel.app.design.AppTopBarMetrics
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.LocalAppSafeInsets
import com.belnorel.app.ink.InkTopBarScroll
import com.belnorel.app.ink.InkTopBarScrimBackdrop
import com.belnorel.app.shared.AppLightCompletion
import com.belnorel.app.shared.PullStretchScrollColumn
import com.belnorel.app.shared.TopPullStretchState

@Composable
internal fun BoxWithConstraintsScope.ScheduleMemoPageContent(
    controller: ScheduleScrollController,
    density: Density,
    scroll: ScrollState,
    state: ScheduleMemoPageState,
    ctx: ScheduleMemoPageContext,
    isProfilePickerPresented: Boolean,
    onToggleProfilePicker: () -> Unit,
    onDismiss: () -> Unit,
    vm: ScheduleMemoViewModel,
    pullStretch: TopPullStretchState,
    book: SchedulePickBook?,
    copy: TodayCopy,
) {
    val topInset = LocalAppSafeInsets.current.top
    val width = maxWidth
    // Clamps 38% of the viewport height to 280–350dp. For example, 600dp gives 228, which is
    // raised to 280, and 1000dp gives 380, which is capped at 350.
    val heroHeight = minOf(maxOf(maxHeight.value * 0.38f, 280f), 350f)
    // 顶栏下沿（含安全区与 16dp 间距）在视口高度中的比例
    controller.topAnchorFraction =
        (topInset + AppTopBarMetrics.height + 16.dp).value / maxOf(maxHeight.value, 1f)
    // Both controller values are written again on every recomposition, so they follow size
    // changes.
    controller.viewportHeightPx = with(density) { maxHeight.toPx() }

    // The backdrop is drawn first, so it stays behind the scrolling content: a 700dp sky band over
    // paper that fills the rest.
    Column(modifier = Modifier.fillMaxSize()) {
        Box(
            Modifier
                .fillMaxWidth()
                .height(700.dp)
                .background(vm.skyTop())
        )
        Box(
            Modifier
                .fillMaxSize()
                .background(BiographyStyle.paperDeep)
        )
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .onGloballyPositioned { controller.viewport = it },
    ) {
        PullStretchScrollColumn(scroll, pullStretch, Modifier.fillMaxSize()) {
            // PullStretchScrollContent returns a lambda, which is called here with the column
            // scope as its receiver.
            PullStretchScrollContent(ctx, width, heroHeight.dp, topInset, pullStretch, book, copy)(this)
        }
    }

    // The step is written only when it differs, so repeated callbacks cause no extra state writes.
    // Every callback clears the gloss, which hides the gloss panel.
    InkTopBarScroll(scroll, heroHeight.dp) { step ->
        if (step != state.scrimStep) {
            state.scrimStep = step
        }
        if (state.gloss != null) {
            state.gloss = null
        }
    }
    // Drawn after the scroll column, so the scrim and the top bar sit above the content.
    InkTopBarScrimBackdrop(state.scrimStep, Modifier, false)
    TopBar(ctx, isProfilePickerPresented, onToggleProfilePicker, onDismiss, topInset)

    // The gloss panel slides in by half its height, while the message badge below slides by its
    // full height. Both are anchored at the bottom center.
    AnimatedVisibility(
        visible = state.gloss != null,
        modifier = Modifier.align(Alignment.BottomCenter),
        enter = slideInVertically(tween(200)) { it / 2 } + fadeIn(tween(200)),
        exit = slideOutVertically(tween(200)) { it / 2 } + fadeOut(tween(200)),
    ) {
        ScheduleGlossSlot(state)(this)
    }

    SelectionOverlay(ctx)

    AnimatedVisibility(
        visible = vm.message != null,
        modifier = Modifier.align(Alignment.BottomCenter),
        enter = slideInVertically(tween(250)) { it } + fadeIn(tween(250)),
        exit = slideOutVertically(tween(250)) { it } + fadeOut(tween(250)),
    ) {
        ScheduleMemoMessageBadge(vm)
    }

    // The setter writes the new value back into the page state.
    AppLightCompletion(
        state.lightFeedback,
        { state.lightFeedback = it },
        BiographyStyle.vermilion,
    )
}
