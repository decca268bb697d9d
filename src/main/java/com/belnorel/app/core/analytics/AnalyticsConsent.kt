package com.belnorel.app.core.analytics

import com.belnorel.app.core.prefs.AppPreferences

/**
 * Consent gate for analytics. Default ON. Reads are served from an in-memory
 * cache that is hydrated from [AppPreferences] on first read.
 */
object AnalyticsConsent {

    const val defaultsKey = "analytics.collection.enabled.v1"

    /** Guards [cache]. @Volatile alone does not give the atomicity (read
     *  "unknown", hydrate, write-back of a value set in between) needed here —
     *  two concurrent readers could otherwise overwrite an explicit
     *  [setEnabled]. Every read/write of [cache] goes through this lock.
     *  Keeps [synchronized] (not a coroutine `Mutex`): `isEnabled` must stay
     *  callable from non-suspend code. */
    private val lock = Any()

    /** In-memory copy of the flag, hydrated from [AppPreferences] and kept
     *  authoritative by [setEnabled]. */
    private var cache: Boolean? = null

    fun isEnabled(): Boolean = synchronized(lock) {
        // A stored value wins. When nothing is stored, the default true is cached but never
        // written back to preferences.
        cache ?: (AppPreferences.shared.getBooleanOrNull(defaultsKey) ?: true).also { cache = it }
    }

    /** Persists the flag and updates the cache.
     *
     *  Re-enabling rotates the analytics device id; disabling discards the
     *  queued events via [Analytics.launchBackground] and then rotates the
     *  device id. Setting the current value again does nothing further. */
    fun setEnabled(enabled: Boolean) {
        // This is read before persisting so the transition check compares against the prior value,
        // hydrating the cache first if needed.
        val wasEnabled = isEnabled()
        AppPreferences.shared.setBool(defaultsKey, enabled)
        synchronized(lock) { cache = enabled }

        // Only act on an actual transition.
        if (wasEnabled == enabled) return
        if (enabled) {
            AnalyticsRuntime.shared.rotateDeviceId()
        } else {
            // The discard and the rotation run in order inside one background job, and setEnabled
            // returns before either one completes.
            Analytics.launchBackground {
                AnalyticsService.shared.discardAll()
                AnalyticsRuntime.shared.rotateDeviceId()
            }
        }
    }

    /** Test-only: force the next [isEnabled] call to re-hydrate from
     *  [AppPreferences]. */
    fun resetCacheForTest() = synchronized(lock) { cache = null }
}
