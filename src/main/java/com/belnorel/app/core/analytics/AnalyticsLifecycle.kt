/*
 * Turns Android activity callbacks into app-level analytics events. attach starts the service once
 * and counts started activities: the first start after a background report yields a foreground
 * report, and the last real stop yields a background report. Counters and the launch stamp are
 * plain fields with no synchronisation, and activity callbacks arrive on the main thread.
 * appDidLaunch stamps the time that coldLaunchFinished consumes once, and the foreground and
 * background reports pair with the runtime's resumeSession and markBackground.
 */
package com.belnorel.app.core.analytics

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.SystemClock

/**
 * App-level analytics lifecycle: starts the service, reports launch, foreground/background and
 * session starts, and flushes the queue when the app goes to the background.
 */
object AnalyticsLifecycle {
    /**
     * Guards attach, so a second call neither restarts the service nor registers a second set of
     * callbacks.
     */
    private var attached = false
    /**
     * Activities between onStart and onStop; zero means none is visible.
     */
    private var startedActivities = 0
    /**
     * Set only by a background report, so the first activity start after launch reports no
     * foreground.
     */
    private var wasBackgrounded = false
    /**
     * Elapsed-realtime stamp from appDidLaunch; null before launch and after coldLaunchFinished
     * has reported.
     */
    private var launchAt: Long? = null

    fun attach(application: Application) {
        if (attached) return
        attached = true
        Analytics.start()
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                startedActivities += 1
                if (startedActivities == 1 && wasBackgrounded) appDidEnterForeground()
            }

            override fun onActivityStopped(activity: Activity) {
                startedActivities = (startedActivities - 1).coerceAtLeast(0)
                // A stop caused by a configuration change, such as rotation, is not a background,
                // because the recreated activity starts again at once.
                if (startedActivities == 0 && !activity.isChangingConfigurations) appDidEnterBackground()
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    fun appDidLaunch() {
        launchAt = SystemClock.elapsedRealtime()
        if (AnalyticsRuntime.shared.consumeFirstOpen()) Analytics.track(AnalyticsEvent.appFirstOpen)
        Analytics.track(AnalyticsEvent.sessionStart)
    }

    /** Reported once, when the launch cover is gone. */
    fun coldLaunchFinished() {
        // Clearing the stamp makes later calls return early, so one duration is sent per
        // appDidLaunch. Example: stamp 10000 ms, cover gone at 11250 ms, duration_ms 1250.
        val started = launchAt ?: return
        launchAt = null
        val ms = (SystemClock.elapsedRealtime() - started).toInt()
        Analytics.track(AnalyticsEvent.appLaunch, mapOf("duration_ms" to AnalyticsValue.int(ms)))
    }

    fun appDidEnterForeground() {
        wasBackgrounded = false
        // The runtime supplies the gap since markBackground and whether a new session begins;
        // sessionStart is tracked only in the new-session case.
        val resume = AnalyticsRuntime.shared.resumeSession()
        Analytics.track(AnalyticsEvent.appForeground, mapOf("background_ms" to AnalyticsValue.int(resume.backgroundMs)))
        if (resume.isNewSession) {
            Analytics.track(
                AnalyticsEvent.sessionStart,
                mapOf("previous_duration_ms" to AnalyticsValue.int(resume.previousDurationMs)),
            )
        }
    }

    fun appDidEnterBackground() {
        wasBackgrounded = true
        // Tracked before the flush is launched, so the background event is already queued when
        // flushNow runs.
        Analytics.track(AnalyticsEvent.appBackground)
        AnalyticsRuntime.shared.markBackground()
        Analytics.launchBackground { Analytics.flushNow() }
    }
}
