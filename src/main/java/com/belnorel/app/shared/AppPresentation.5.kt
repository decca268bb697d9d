package com.belnorel.app.shared

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.belnorel.app.design.ContinuousRoundedRectShape
import kotlin.math.max
import kotlin.math.min

/**
 * Defaults to true. When false, back handling and all tap handling below are switched off.
 */
val LocalPresentationActive: ProvidableCompositionLocal<Boolean> = compositionLocalOf { true }

@Composable
private fun AppDialogOverlay(
    onDismissRequest: () -> Unit,
    dismissOnBackdrop: Boolean,
    isDismissEnabled: Boolean,
    progress: () -> Float,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    val active = LocalPresentationActive.current
    val keyboardDismiss = rememberAppKeyboardDismiss()
    // Hide the keyboard before handing the dismissal to the caller.
    val dismiss = {
        keyboardDismiss()
        onDismissRequest()
    }
    BackHandler(enabled = active && isDismissEnabled) { dismiss() }
    BoxWithConstraints(
        modifier = modifier
            .fillMaxSize()
            .graphicsLayer { alpha = progress().coerceIn(0f, 1f) },
        contentAlignment = Alignment.Center,
    ) {
        // Panel width: 32dp narrower than the container, kept between 280dp and 370dp.
        val dialogWidth = min(370f, max(maxWidth.value - 32f, 280f)).dp
        val panelShape = ContinuousRoundedRectShape(AppPresentationStyle.dialogCornerRadius)
        Box(
            Modifier
                .fillMaxSize()
                .background(AppPresentationStyle.backdrop)
                .then(
                    if (active) {
                        // The flags are keys, so the detector restarts when they change and never
                        // reads stale values.
                        Modifier.pointerInput(dismissOnBackdrop, isDismissEnabled) {
                            detectTapGestures {
                                if (dismissOnBackdrop && isDismissEnabled) dismiss()
                            }
                        }
                    } else {
                        Modifier
                    },
                ),
        )
        // Content dismissing through this local takes the same keyboard-hiding path as back and
        // backdrop taps.
        CompositionLocalProvider(LocalAppPresentationDismiss provides dismiss) {
            Box(
                modifier = Modifier
                    .width(dialogWidth)
                    .graphicsLayer { alpha = progress().coerceIn(0f, 1f) }
                    .clip(panelShape)
                    // Keep taps on the panel from reaching the backdrop.
                    .then(if (active) Modifier.pointerInput(Unit) { detectTapGestures() } else Modifier),
            ) {
                content()
            }
        }
    }
}

@Composable
fun AppFullScreenPresentation(
    isPresented: Boolean,
    onPresentedChange: (Boolean) -> Unit,
    analyticsId: String = "",
    content: @Composable () -> Unit,
) {
    // The transition lambda can outlive this call, so it reads the latest content and callback
    // through these holders.
    val currentContent by rememberUpdatedState(content)
    val currentOnChange by rememberUpdatedState(onPresentedChange)
    // Logs once each time isPresented becomes true, including a first composition that starts
    // presented.
    LaunchedEffect(isPresented) {
        if (isPresented) {
            SharedAnalytics.modalView(analyticsId, "fullscreen")
        }
    }
    PresentationTransition(isPresented, AppPresentationStyle.animation()) { progress ->
        val active = LocalPresentationActive.current
        BackHandler(enabled = active) { currentOnChange(false) }
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                .zIndex(980f),
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer { alpha = progress().coerceIn(0f, 1f) }
                    .then(if (active) Modifier.pointerInput(Unit) { detectTapGestures() } else Modifier),
            ) {
                // This only reports false; the caller must clear isPresented for the screen to
                // close.
                CompositionLocalProvider(LocalAppPresentationDismiss provides { currentOnChange(false) }) {
                    currentContent()
                }
            }
        }
    }
}
