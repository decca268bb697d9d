/*
 * Keeps the process-wide analytics context and stamps each outgoing event with it. This context
 * covers a device id persisted in preferences, an in-memory session id, a stack of visible
 * screens, user details, a per-session set of exposures already seen and an error-report rate
 * limit. All mutable values live in one State object that is read and written only under a single
 * lock, while preference reads and writes happen outside it. Calling markBackground and then
 * resumeSession decides whether the session rolls over, which also clears the exposure set.
 * makeRecord copies the shared fields under the lock and builds the record afterwards.
 */
package com.belnorel.app.core.analytics

import com.belnorel.app.core.prefs.AppPreferences
import java.time.Instant
import java.util.Locale
import java.util.UUID

/**
 * The preferences lambda is called again on every use: in init, rotateDeviceId and
 * consumeFirstOpen.
 */
internal class AnalyticsRuntime private constructor(
    private val preferences: () -> AppPreferences,
) {
    data class SessionResume(
        val isNewSession: Boolean,
        val previousDurationMs: Int,
        val backgroundMs: Int,
    )

    /**
     * errorWindowStart begins at construction time, so the first error window opens when the
     * runtime is created.
     */
    private class State(
        var deviceId: String,
        var sessionId: String,
        var sessionStartedAt: Instant,
        var lastBackgroundAt: Instant? = null,
        val screenStack: MutableList<String> = mutableListOf(),
        var loginState: String = "unknown",
        var identity: AnalyticsIdentity? = null,
        var profileCount: Int = 0,
        var sequence: Int = 0,
        val exposed: MutableSet<String> = mutableSetOf(),
        var errorWindowStart: Instant = Instant.now(),
        var errorCountInWindow: Int = 0,
    )

    /**
     * An immutable copy taken inside the lock, so makeRecord can build the record without holding
     * it.
     */
    private class Snapshot(
        val deviceId: String,
        val sessionId: String,
        val loginState: String,
        val currentScreen: String,
        val profileCount: Int,
        val sequence: Int,
    )

    private val lock = Any()
    private val state: State

    val deviceId: String
        get() = synchronized(lock) { state.deviceId }

    val sessionId: String
        get() = synchronized(lock) { state.sessionId }

    val identity: AnalyticsIdentity?
        get() = synchronized(lock) { state.identity }

    val sessionStartedAt: Instant
        get() = synchronized(lock) { state.sessionStartedAt }

    init {
        val prefs = preferences()
        val existingDeviceId = prefs.string(deviceIdKey)
        // The device id is reused across launches once stored, but every construction gets a fresh
        // session id.
        val deviceId = existingDeviceId ?: newId()
        if (existingDeviceId == null) {
            prefs.setString(deviceIdKey, deviceId)
        }
        state = State(
            deviceId = deviceId,
            sessionId = newId(),
            sessionStartedAt = Instant.now(),
        )
    }

    /**
     * The new id is saved before the lock is taken. The session and exposure set are reset too, so
     * exposures are reported again, while the screen stack, sequence and identity are kept.
     */
    fun rotateDeviceId() {
        val nextDeviceId = newId()
        preferences().setString(deviceIdKey, nextDeviceId)
        synchronized(lock) {
            state.deviceId = nextDeviceId
            state.sessionId = newId()
            state.sessionStartedAt = Instant.now()
            state.exposed.clear()
        }
    }

    fun consumeFirstOpen(): Boolean {
        val prefs = preferences()
        // Returns true only on the first call that finds the flag unset; every later call,
        // including after a restart, returns false because the flag is persisted.
        if (prefs.bool(firstOpenSentKey)) {
            return false
        }
        prefs.setBool(firstOpenSentKey, true)
        return true
    }

    // Starts a new session when the app stayed in the background longer than sessionTimeout.
    fun resumeSession(now: Instant = Instant.now()): SessionResume = synchronized(lock) {
        val backgroundAt = state.lastBackgroundAt
        // Example: backgrounded at 10:00:00 and resumed at 10:31:00 gives 1,860 s, so backgroundMs
        // is 1,860,000 and 1,860 > 1,800 starts a new session. Exactly 1,800 s keeps the session.
        // With no background mark, backgroundMs is 0 and the session continues.
        val backgroundMs = backgroundAt?.let { (secondsBetween(now, it) * 1_000).toInt() } ?: 0
        val isNewSession = backgroundAt != null && secondsBetween(now, backgroundAt) > sessionTimeout
        // Clearing the mark means a second resume without a new markBackground never rolls the
        // session again.
        state.lastBackgroundAt = null
        if (!isNewSession) {
            return SessionResume(
                isNewSession = false,
                previousDurationMs = 0,
                backgroundMs = backgroundMs,
            )
        }

        // Measured from session start to now, so it includes the time spent in the background.
        val previousDurationMs = (secondsBetween(now, state.sessionStartedAt) * 1_000).toInt()
        state.sessionId = newId()
        state.sessionStartedAt = now
        state.exposed.clear()
        return SessionResume(
            isNewSession = true,
            previousDurationMs = previousDurationMs,
            backgroundMs = backgroundMs,
        )
    }

    fun markBackground(now: Instant = Instant.now()) {
        synchronized(lock) {
            state.lastBackgroundAt = now
        }
    }

    fun updateUser(loginState: String, identity: AnalyticsIdentity?, profileCount: Int) {
        synchronized(lock) {
            state.loginState = loginState
            state.identity = identity
            state.profileCount = profileCount
        }
    }

    /**
     * Returns the screen that was on top before this one, or null when the stack was empty.
     */
    fun enterScreen(name: String): String? = synchronized(lock) {
        val previous = state.screenStack.lastOrNull()
        state.screenStack.add(name)
        previous
    }

    fun leaveScreen(name: String) {
        synchronized(lock) {
            // Removes the most recent occurrence even if it is not on top; names not on the stack
            // are ignored.
            val index = state.screenStack.lastIndexOf(name)
            if (index >= 0) {
                state.screenStack.removeAt(index)
            }
        }
    }

    val currentScreen: String?
        get() = synchronized(lock) { state.screenStack.lastOrNull() }

    fun markExposed(page: String?, elementId: String): Boolean = synchronized(lock) {
        // A null page is keyed as "-"; add returns true only the first time a key is seen since
        // the last session reset.
        val key = "${page ?: "-"}|$elementId"
        state.exposed.add(key)
    }

    // Allows at most 20 error reports per 60-second window.
    fun allowErrorReport(now: Instant = Instant.now()): Boolean = synchronized(lock) {
        // The window resets only after strictly more than 60 s. Example: 20 reports by t=30 s make
        // a 21st at t=40 s return false, while one at t=61 s starts a new window and is allowed.
        if (secondsBetween(now, state.errorWindowStart) > 60) {
            state.errorWindowStart = now
            state.errorCountInWindow = 0
        }
        if (state.errorCountInWindow >= 20) {
            return false
        }
        state.errorCountInWindow += 1
        true
    }

    fun makeRecord(
        name: String,
        category: String?,
        page: String?,
        properties: Map<String, AnalyticsValue>,
        now: Instant = Instant.now(),
    ): AnalyticsRecord {
        val snapshot = synchronized(lock) {
            // The sequence keeps counting across sessions, since neither resumeSession nor
            // rotateDeviceId resets it.
            state.sequence += 1
            Snapshot(
                deviceId = state.deviceId,
                sessionId = state.sessionId,
                loginState = state.loginState,
                currentScreen = state.screenStack.lastOrNull().orEmpty(),
                profileCount = state.profileCount,
                sequence = state.sequence,
            )
        }

        // The built-in keys below overwrite any caller property with the same name.
        val mergedProperties = properties.toMutableMap()
        mergedProperties["event_id"] = AnalyticsValue.string(newId())
        mergedProperties["seq"] = AnalyticsValue.int(snapshot.sequence)
        mergedProperties["app_build"] = AnalyticsValue.string(AnalyticsDeviceInfo.appBuild)
        mergedProperties["network_type"] = AnalyticsValue.string(AnalyticsNetworkMonitor.shared.currentType)
        mergedProperties["login_state"] = AnalyticsValue.string(snapshot.loginState)
        mergedProperties["profile_count"] = AnalyticsValue.int(snapshot.profileCount)
        mergedProperties["language"] = AnalyticsValue.string(AnalyticsDeviceInfo.language)
        if (AnalyticsDeviceInfo.isDebugBuild) {
            mergedProperties["is_debug"] = AnalyticsValue.bool(true)
        }

        return AnalyticsRecord(
            eventName = name,
            eventCategory = category,
            page = page ?: snapshot.currentScreen.ifEmpty { null },
            properties = mergedProperties,
            clientTimestamp = now.toEpochMilli(),
            sessionId = snapshot.sessionId,
            deviceId = snapshot.deviceId,
            platform = "android",
            appVersion = AnalyticsDeviceInfo.appVersion,
            osVersion = AnalyticsDeviceInfo.osVersion,
            deviceModel = AnalyticsDeviceInfo.deviceModel,
        )
    }

    companion object {
        private const val deviceIdKey = "analytics.device.id.v1"
        private const val firstOpenSentKey = "analytics.first-open.sent.v1"

        // Seconds in the background after which a new session starts.
        const val sessionTimeout = 1_800.0

        /**
         * Created on first access and reads AppPreferences.shared at each preference use.
         */
        val shared: AnalyticsRuntime by lazy {
            AnalyticsRuntime { AppPreferences.shared }
        }

        fun createForTest(preferences: AppPreferences): AnalyticsRuntime {
            return AnalyticsRuntime { preferences }
        }

        private fun newId(): String {
            return UUID.randomUUID().toString().lowercase(Locale.ROOT)
        }

        /**
         * Works at millisecond precision and is negative when later precedes earlier.
         */
        private fun secondsBetween(later: Instant, earlier: Instant): Double {
            return (later.toEpochMilli() - earlier.toEpochMilli()) / 1_000.0
        }
    }
}
