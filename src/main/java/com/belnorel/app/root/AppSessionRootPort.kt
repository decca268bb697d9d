/*
 * Exposes AppSession to the root layer as RootSessionPort, passing phase and status text straight
 * through and deriving a userSessionVersion counter. A coroutine launched in init on the given
 * scope collects userSession for as long as that scope lives and bumps the counter. The remaining
 * members read session state on demand or delegate bootstrap and launch settling.
 */
package com.belnorel.app.root

import com.belnorel.app.core.session.AppPhase
import com.belnorel.app.core.session.AppSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class AppSessionRootPort(
    private val session: AppSession,
    scope: CoroutineScope,
) : RootSessionPort {
    override val phase: StateFlow<AppPhase> = session.phase
    override val statusText: StateFlow<String> = session.statusText

    private val _userSessionVersion = MutableStateFlow(0)
    override val userSessionVersion: StateFlow<Int> = _userSessionVersion

    init {
        // If userSession emits A, then B, then C, the version reads 0, 1, then 2.
        var firstSnapshot = true
        scope.launch {
            session.userSession.collect {
                // 跳过首次快照，之后每次 userSession 变化时递增版本号。
                if (firstSnapshot) {
                    firstSnapshot = false
                } else {
                    _userSessionVersion.value += 1
                }
            }
        }
    }

    /**
     * An empty profile list, or one holding only previews, gives false.
     */
    override fun hasFormalProfile(): Boolean = session.profiles.value.any { !it.isPreview }

    override fun selectedProfileForWarmup(): WarmupProfile {
        val profile = session.selectedProfile
        return WarmupProfile(
            isPreview = profile.isPreview,
            hasBirthTime = !profile.apiBirthTime.isNullOrEmpty(),
        )
    }

    override suspend fun bootstrap() {
        session.bootstrap()
    }

    override fun markLaunchSettled() = session.markLaunchSettled()
}
