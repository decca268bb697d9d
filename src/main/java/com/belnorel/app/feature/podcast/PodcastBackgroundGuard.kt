/*
 * Counts started activities through lifecycle callbacks registered by attach, and when the count
 * falls to zero posts a delayed check on the handler that any later start cancels. The check
 * re-reads the count and the policy when it runs, so an activity switch that starts the next
 * activity within 700 ms does not suspend playback.
 */
package com.belnorel.app.feature.podcast

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper

/// Suspends playback once no activity has been started for a short grace period,
/// unless the policy allows background playback.
class PodcastBackgroundGuard(
    private val player: PodcastPlayerController,
    private val policy: () -> Boolean = { PodcastPlaybackPolicy.allowBackground },
    private val handler: Handler = Handler(Looper.getMainLooper()),
) : Application.ActivityLifecycleCallbacks {
    private var startedActivities = 0
    private val backgroundRunnable = Runnable { enterBackgroundIfStillIdle() }

    fun attach(application: Application) {
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityStarted(activity: Activity) {
        startedActivities += 1
        handler.removeCallbacks(backgroundRunnable)
    }

    override fun onActivityStopped(activity: Activity) {
        // Clamped at zero so a stop without a matching start cannot make the count negative.
        startedActivities = maxOf(startedActivities - 1, 0)
        if (startedActivities == 0) {
            handler.postDelayed(backgroundRunnable, 700L)
        }
    }

    internal fun enterBackgroundIfStillIdle() {
        // The policy is read at run time, so a change made during the delay still applies.
        if (startedActivities == 0 && !policy()) {
            player.suspendForBackground()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityDestroyed(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
