package com.belnorel.app.root

import com.belnorel.app.core.session.AppPhase
import kotlinx.coroutines.flow.StateFlow

/** Session state and hooks for the root: bootstrap, phase, status text, warmup and launch-settled. */
interface RootSessionPort {
    val phase: StateFlow<AppPhase>
    val statusText: StateFlow<String>
    val userSessionVersion: StateFlow<Int>
    suspend fun bootstrap()
    fun markLaunchSettled()
    fun hasFormalProfile(): Boolean
    /**
     * The return type is non-nullable, so callers always get a WarmupProfile to warm up with.
     */
    fun selectedProfileForWarmup(): WarmupProfile
}
