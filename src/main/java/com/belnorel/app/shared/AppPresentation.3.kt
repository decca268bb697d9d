package com.belnorel.app.shared

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.LocalAppSafeInsets
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Defaults to true, so an overlay with no provider above it handles back presses and backdrop
 * taps.
 */
private val LocalPresentationActive: ProvidableCompositionLocal<Boolean> = compositionLocalOf { true }

@Composable
fun AppModalOverlay(
    onDismissRequest: () -> Unit,
    configuration: AppModalConfiguration,
    accent: Color,
    progress: () -> Float,
    modifier: Modifier = Modifier,
    panel: @Composable () -> Unit,
) {
    val coroutineScope = rememberCoroutineScope()
    val density = LocalDensity.current
    val bottomInset = LocalAppSafeInsets.current.bottom
    val isActive = LocalPresentationActive.current
    val dismissKeyboard = rememberAppKeyboardDismiss()
    // Not keyed, so the chosen detent survives recomposition and a later change to initialDetent
    // does not reset it.
    val detent = remember { mutableStateOf(configuration.initialDetent) }
    val dragOffset = remember { Animatable(0f) }
    val detentSpec: FiniteAnimationSpec<Float> = AppPresentationStyle.animation()
    val heightSpec: FiniteAnimationSpec<Dp> = AppPresentationStyle.animation()

    // The keyboard is hidden before the caller is told, on every dismiss path: back press,
    // backdrop tap, drag and the panel's own dismiss.
    val dismiss = remember(dismissKeyboard, onDismissRequest) {
        {
            dismissKeyboard()
            onDismissRequest()
        }
    }
    BackHandler(enabled = isActive && configuration.isDismissEnabled) {
        dismiss()
    }

    BoxWithConstraints(modifier = modifier.fillMaxSize()) {
        // Keeps the height used for detent sizing positive even when measured with a zero max
        // height.
        val availableHeight = maxHeight.coerceAtLeast(1f.dp)
        val targetHeight by animateDpAsState(
            targetValue = detent.value.resolvedHeight(availableHeight),
            animationSpec = heightSpec,
            label = "modalDetentHeight",
        )
        val targetHeightPx = with(density) { targetHeight.toPx() }
        Box(
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer { alpha = progress().coerceIn(0f, 1f) },
            contentAlignment = Alignment.BottomCenter,
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(AppPresentationStyle.backdrop)
                    .then(
                        if (!isActive) {
                            Modifier
                        } else {
                            // Keyed on both flags so the tap detector restarts when either
                            // changes.
                            Modifier.pointerInput(
                                configuration.dismissOnBackdrop,
                                configuration.isDismissEnabled,
                            ) {
                                if (!configuration.dismissOnBackdrop || !configuration.isDismissEnabled) return@pointerInput
                                detectTapGestures { dismiss() }
                            }
                        },
                    ),
            )
            // The panel can close itself through the same dismiss lambda.
            CompositionLocalProvider(
                LocalAppPresentationDismiss provides dismiss,
                LocalAppBottomPanelChromeContext provides AppBottomPanelChromeContext(
                    modalHosted = true,
                    showsHandle = configuration.showsHandle,
                ),
            ) {
                panel()
            }
        }
    }
}

// Settles a finished drag: steps to the neighbouring detent, dismisses, or returns the sheet to rest.
private fun finishDrag(
    config: AppModalConfiguration,
    scope: CoroutineScope,
    availableHeight: Dp,
    dismiss: () -> Unit,
    dragOffset: Animatable<Float, AnimationVector1D>,
    detent: MutableState<AppModalDetent>,
    detentAnim: FiniteAnimationSpec<Float>,
    dy: Float,
) {
    // With dismissal disabled, every drag springs back and the detent never changes.
    if (!config.isDismissEnabled) {
        scope.launch { dragOffset.snapTo(0f) }
        return
    }
    // Sorted from shortest to tallest, so index + 1 is the next taller detent.
    val detents = config.detents.sortedBy { it.resolvedHeight(availableHeight).value }
    val current = detent.value.resolvedHeight(availableHeight).value
    // Falls back to 0 for an empty list, where only dismiss or snap-back can apply.
    val nearestIndex = detents.indices.minByOrNull { index ->
        abs(detents[index].resolvedHeight(availableHeight).value - current)
    } ?: 0

    when {
        // Negative dy is upward. Collapsing is checked before dismissing, so dy = 100 on a taller
        // detent steps down one and only the shortest detent dismisses.
        dy < -48f && nearestIndex < detents.lastIndex -> {
            detent.value = detents[nearestIndex + 1]
            scope.launch { dragOffset.animateTo(0f, detentAnim) }
        }

        dy > 76f && nearestIndex > 0 -> {
            detent.value = detents[nearestIndex - 1]
            scope.launch { dragOffset.animateTo(0f, detentAnim) }
        }

        dy > 96f -> dismiss()

        else -> scope.launch { dragOffset.snapTo(0f) }
    }
}
