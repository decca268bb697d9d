/*
 * Composes the root screen as two stacked layers: a home shell, composed only in the home session
 * phase, and a launch overlay drawn above it until the coordinator's state reports the launch
 * dismissed. Both layers read one state value collected from the coordinator, and the
 * coordinator's start call and intro-finished callback drive that state forward. Home opacity
 * animates toward the state's home alpha, and full-size pointer-consuming boxes block input on a
 * layer while the state says it should not take touches.
 */
package com.belnorel.app.root

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer

import com.belnorel.app.core.analytics.AnalyticsScreen
import com.belnorel.app.core.analytics.TrackScreen
import com.belnorel.app.core.session.AppPhase
import com.belnorel.app.design.AppTheme
import com.belnorel.app.design.SetStatusBarDarkIcons
import com.belnorel.app.design.easeInOut
import com.belnorel.app.design.easeOut
import com.belnorel.app.design.localLaunchOverlayVisible
import com.belnorel.app.design.localLaunchSceneFrozen
import com.belnorel.app.feature.startup.LaunchView
import com.belnorel.app.shell.HomeSecondaryDestination
import com.belnorel.app.shell.HomeShellController
import com.belnorel.app.shell.HomeShellView
import com.belnorel.app.shell.consumeAllPointers

/**
 * Nullable tab slots fall back to a default slot inside the call to HomeShellView, while the other
 * slots carry their defaults in the signature itself.
 */
@Composable
public fun RootView(
    coordinator: LaunchCoordinator,
    shellController: HomeShellController,
    modifier: Modifier = Modifier,
    secondaryPage: @Composable (HomeSecondaryDestination, HomeShellController) -> Unit = RootViewDefaultSlots.secondaryPage,
    settingsSidebar: @Composable (HomeShellController) -> Unit = RootViewDefaultSlots.settingsSidebar,
    playerPage: @Composable (HomeShellController) -> Unit = RootViewDefaultSlots.playerPage,
    mindTraceTab: (@Composable (Boolean, HomeShellController) -> Unit)? = null,
    seasonTab: (@Composable (Boolean, HomeShellController) -> Unit)? = null,
    askTab: (@Composable (Boolean, HomeShellController) -> Unit)? = null,
    todayTab: @Composable (Boolean, Boolean, HomeShellController) -> Unit = RootViewDefaultSlots.todayTab,
    profileTab: @Composable (HomeShellController) -> Unit = RootViewDefaultSlots.mineTab,
    shellOverlay: @Composable (HomeShellController) -> Unit = RootViewDefaultSlots.emptyContent,
    miniPlayer: @Composable (HomeShellController) -> Unit = RootViewDefaultSlots.emptyTrailingContent,
    moodComposeStage: @Composable (HomeShellController) -> Unit = RootViewDefaultSlots.moodComposeStage,
    moodMemoir: @Composable (HomeShellController) -> Unit = RootViewDefaultSlots.moodMemoir,
) {
    // Each new emission from the coordinator's state flow recomposes this whole function, so every
    // field read below is always taken from the same snapshot.
    val state by coordinator.state.collectAsState()
    // Keyed on the coordinator, so start runs once per coordinator instance, and passing a
    // different coordinator restarts the effect and starts the new one.
    LaunchedEffect(coordinator) {
        coordinator.start()
    }

    SetStatusBarDarkIcons(true)

    // Holds the phase seen at the last committed composition, so the comparison below still sees
    // the old value during the composition where the phase changes.
    val lastPhase = remember { mutableStateOf(state.sessionPhase) }
    // A fresh session phase fades the home layer in faster.
    val phaseChanged = state.sessionPhase != lastPhase.value
    // SideEffect runs only after the composition commits. For example, on a switch to home, the
    // first composition sees a changed phase and picks 340 ms, and later recompositions see equal
    // phases and use 420 ms.
    SideEffect {
        lastPhase.value = state.sessionPhase
    }
    val homeAlpha by animateFloatAsState(
        targetValue = state.homeAlpha,
        animationSpec = tween(if (phaseChanged) 340 else 420, easing = easeInOut),
        label = "homeAlpha",
    )

    LingqiTheme {
        CompositionLocalProvider(
            localLaunchOverlayVisible provides state.launchOverlayVisible,
            localLaunchSceneFrozen provides state.launchSceneFrozen,
        ) {
            Box(modifier.fillMaxSize()) {
                // Leaving the home phase removes the shell from composition entirely, so its state
                // is disposed rather than just hidden.
                if (state.sessionPhase == AppPhase.home) {
                    Box(
                        Modifier
                            .fillMaxSize()
                            .graphicsLayer { alpha = homeAlpha },
                    ) {
                        HomeShellView(
                            state.launchSceneFrozen,
                            state.launchOverlayVisible,
                            shellController,
                            secondaryPage = secondaryPage,
                            settingsSidebar = settingsSidebar,
                            playerPage = playerPage,
                            mindTraceTab = mindTraceTab ?: RootViewDefaultSlots.mindTraceTab,
                            seasonTab = seasonTab ?: RootViewDefaultSlots.seasonTab,
                            askTab = askTab ?: RootViewDefaultSlots.energyTab,
                            todayTab = todayTab,
                            profileTab = profileTab,
                            shellOverlay = shellOverlay,
                            miniPlayer = miniPlayer,
                            moodComposeStage = moodComposeStage,
                            moodMemoir = moodMemoir,
                        )
                        // Declared after the shell in the same Box, so it sits on top and takes
                        // every pointer event while home is not hit-testable.
                        if (!state.homeHitTestable) {
                            Box(
                                Modifier
                                    .fillMaxSize()
                                    .consumeAllPointers(),
                            )
                        }
                    }
                }

                // Declared after the home layer, so the overlay draws above it. When it is
                // dismissed, it fades out over 150 ms before it leaves composition.
                AnimatedVisibility(
                    visible = !state.launchDismissed,
                    exit = fadeOut(tween(150, easing = easeOut)),
                ) {
                    Box(Modifier.fillMaxSize()) {
                        // The status text comes from its own flow, which is collected only while
                        // the overlay is composed.
                        val statusText = coordinator.statusText.collectAsState().value
                        LaunchView(
                            statusText = statusText,
                            showProgress = state.showsProgress,
                            phase = state.launchPhase,
                            onFinished = coordinator::onIntroFinished,
                        )
                        // Covers the launch view while it is leaving, so taps cannot reach it
                        // during its exit.
                        if (state.launchLeaving) {
                            Box(
                                Modifier
                                    .fillMaxSize()
                                    .consumeAllPointers(),
                            )
                        }
                        // The launch screen is passed a true flag only while the launch phase is
                        // Loading.
                        TrackScreen(
                            AnalyticsScreen.launch,
                            state.launchPhase == LaunchPhase.Loading,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Wraps content in a light Material color scheme built from the app theme's colors.
 */
@Composable
public fun LingqiTheme(content: @Composable () -> Unit) {
    // Only six color roles are set here. Every other role keeps the default value from
    // lightColorScheme.
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = AppTheme.interactionAccent,
            onPrimary = Color.White,
            background = AppTheme.background,
            onBackground = AppTheme.textPrimary,
            surface = AppTheme.surface,
            onSurface = AppTheme.textPrimary,
        ),
        content = content,
    )
}
