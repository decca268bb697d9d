package com.belnorel.app.core.analytics

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner

/**
 * Records a screen view while this is composed and [isActive], and the screen leave (with its
 * dwell time, paused while the app is in the background) when it leaves.
 * [params] and [extras] are two names for the properties sent with the view.
 */
@Composable
fun TrackScreen(
    screen: AnalyticsScreen,
    isActive: Boolean = true,
    params: Map<String, AnalyticsValue> = emptyMap(),
    extras: Map<String, AnalyticsValue> = emptyMap(),
) {
    val lifecycleOwner = LocalLifecycleOwner.current
    val tracker = remember(screen, params, extras) { AnalyticsScreenTracker(screen, params + extras) }
    DisposableEffect(tracker, isActive, lifecycleOwner) {
        if (!isActive) return@DisposableEffect onDispose {}
        val lifecycle = lifecycleOwner.lifecycle
        tracker.enter(lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED))
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> tracker.dwell.resume()
                Lifecycle.Event.ON_STOP -> tracker.dwell.pause()
                else -> Unit
            }
        }
        lifecycle.addObserver(observer)
        onDispose {
            lifecycle.removeObserver(observer)
            tracker.leave()
        }
    }
}

/** Modifier form of [TrackScreen]. */
fun Modifier.trackScreen(screen: AnalyticsScreen, isActive: Boolean = true): Modifier = composed {
    TrackScreen(screen, isActive)
    this
}
