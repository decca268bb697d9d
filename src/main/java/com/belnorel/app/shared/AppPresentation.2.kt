package com.belnorel.app.shared

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.belnorel.app.design.AppTheme
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.LocalAppSafeInsets
import com.belnorel.app.design.iosShadow
import java.util.UUID

/**
 * A null default means no host is installed; presenters then draw their own overlay in place.
 */
private val LocalAppPresentationPortal = compositionLocalOf<AppPresentationPortal?> { null }

private val AppBottomPanelShape = ContinuousRoundedRectShape(
    topStart = 30.dp,
    topEnd = 30.dp,
    bottomStart = 0.dp,
    bottomEnd = 0.dp,
)

@Composable
fun PresentationTransition(
    isPresented: Boolean,
    animationSpec: FiniteAnimationSpec<Float>,
    content: @Composable (() -> Float) -> Unit,
) {
    // Keep an overlay mounted only long enough to animate it out.
    var mounted by remember { mutableStateOf(isPresented) }
    // Starting at the initial state means a panel that is already presented on first composition
    // appears at full progress without an entry animation.
    var targetValue by remember { mutableFloatStateOf(if (isPresented) 1f else 0f) }
    // Mounting happens here on present, but unmounting waits for the exit animation to settle in
    // finishedListener.
    LaunchedEffect(isPresented) {
        targetValue = if (isPresented) 1f else 0f
        if (isPresented) {
            mounted = true
        }
    }

    val progress by animateFloatAsState(
        targetValue = targetValue,
        animationSpec = animationSpec,
        label = "iosPresentation",
        finishedListener = { value ->
            if (!isPresented && value == 0f) {
                mounted = false
            }
        },
    )

    // Progress is passed as a lambda, so the content reads the animated value only where it uses
    // it.
    if (mounted) {
        content { progress }
    }
}

@Composable
internal fun AppBottomPanelSurface(
    accent: Color,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // Only the content is inset; the background still runs under the bottom safe area.
    val insets = LocalAppSafeInsets.current
    // The negative vertical offset casts the shadow upward, onto the content above the
    // bottom-anchored panel.
    Box(
        modifier = modifier
            .iosShadow(
                AppPresentationStyle.panelShadow,
                22.dp,
                0.dp,
                (-3).dp,
                AppBottomPanelShape,
            )
            .appBottomPanelBackground(accent)
            .padding(bottom = insets.bottom),
    ) { content() }
}

@Composable
fun AppBottomPanel(
    isPresented: Boolean,
    onPresentedChange: (Boolean) -> Unit,
    accent: Color = AppTheme.interactionAccent,
    analyticsId: String = "",
    content: @Composable () -> Unit,
) {
    val portal = LocalAppPresentationPortal.current
    // The portal holds the registered lambdas, so they read these holders and see the latest
    // values without registering again.
    val currentContent = rememberUpdatedState(content)
    val currentOnChange = rememberUpdatedState(onPresentedChange)
    val currentAccent = rememberUpdatedState(accent)
    // This id stays fixed for the composition's lifetime and is the key the portal uses for
    // register and unregister.
    val instanceId = remember { UUID.randomUUID().toString() }

    // A view is logged each time the panel becomes presented, or when the id changes while it is
    // shown.
    LaunchedEffect(isPresented, analyticsId) {
        if (isPresented) {
            SharedAnalytics.modalView(analyticsId, "panel")
        }
    }

    // Without a portal, zIndex 900 lifts the overlay above its siblings.
    if (portal == null) {
        PresentationTransition(
            isPresented = isPresented,
            animationSpec = AppPresentationStyle.animation(),
        ) { progress ->
            AppBottomPanelOverlay(
                onDismiss = { currentOnChange.value(false) },
                accent = currentAccent.value,
                presentationProgress = progress,
                modifier = Modifier.zIndex(900f),
                content = { currentContent.value() },
            )
        }
    } else {
        // Any change of portal or isPresented unregisters the old entry first; a new one is
        // registered only while presented.
        DisposableEffect(portal, isPresented) {
            if (isPresented) {
                portal.register(
                    id = instanceId,
                    onDismiss = { currentOnChange.value(false) },
                    onEscape = { true },
                    transition = PresentationHostTransition.sheet,
                    content = {
                        AppBottomPanelOverlay(
                            onDismiss = { currentOnChange.value(false) },
                            accent = currentAccent.value,
                            modifier = Modifier.fillMaxSize(),
                            content = { currentContent.value() },
                        )
                    },
                )
            }
            onDispose { portal.unregister(instanceId) }
        }
        // This removes the entry when this call leaves composition, whatever the presentation
        // state.
        DisposableEffect(portal, instanceId) {
            onDispose { portal.unregister(instanceId) }
        }
    }
}

@Composable
fun AppModal(
    isPresented: Boolean,
    onPresentedChange: (Boolean) -> Unit,
    configuration: AppModalConfiguration = AppModalConfiguration.large,
    accent: Color = AppTheme.interactionAccent,
    analyticsId: String = "",
    content: @Composable () -> Unit,
) {
    val portal = LocalAppPresentationPortal.current
    val currentContent = rememberUpdatedState(content)
    val currentOnChange = rememberUpdatedState(onPresentedChange)
    val currentConfiguration = rememberUpdatedState(configuration)
    val instanceId = remember { UUID.randomUUID().toString() }

    LaunchedEffect(isPresented) {
        if (isPresented) {
            SharedAnalytics.modalView(analyticsId, "panel")
        }
    }

    if (portal == null) {
        PresentationTransition(
            isPresented = isPresented,
            animationSpec = AppPresentationStyle.animation(),
        ) { progress ->
            AppModalOverlay(
                onDismiss = { currentOnChange.value(false) },
                configuration = currentConfiguration.value,
                accent = accent,
                presentationProgress = progress,
                modifier = Modifier.zIndex(900f),
                content = { currentContent.value() },
            )
        }
    } else {
        DisposableEffect(portal, isPresented) {
            if (isPresented) {
                portal.register(
                    id = instanceId,
                    onDismiss = { currentOnChange.value(false) },
                    onEscape = { true },
                    transition = PresentationHostTransition.modal,
                    content = {
                        AppModalOverlay(
                            onDismiss = { currentOnChange.value(false) },
                            configuration = currentConfiguration.value,
                            accent = accent,
                            modifier = Modifier.fillMaxSize(),
                            content = { currentContent.value() },
                        )
                    },
                )
            }
            onDispose { portal.unregister(instanceId) }
        }
        DisposableEffect(portal) {
            onDispose { portal.unregister(instanceId) }
        }
    }
}
