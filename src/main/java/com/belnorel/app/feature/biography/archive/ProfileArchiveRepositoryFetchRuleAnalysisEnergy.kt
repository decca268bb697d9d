/*
 * Fetches energy for a profile using a key, merges it into the shared analysis under a mutex and
 * notifies the optional partial listener.
 */
package com.belnorel.app.feature.biography.archive

import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.UserSession

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

private suspend fun ProfileArchiveRepository.fetchRuleAnalysisEnergy(
    scope: CoroutineScope,
    profile: HomeProfile,
    session: UserSession,
    key: String,
    mutex: Mutex,
    result: Ref.ObjectRef<ProfileArchiveAnalysis>,
    onPartial: ((ProfileArchiveAnalysis) -> Unit)?,
) {
    // Unlike the chart and geJu tasks, this fetch is not wrapped in fetchWithRetryOptional.
    val energy = fetchEnergy(profile, session, key)
    mutex.withLock {
        result.element = result.element.copy(energy = energy)
        onPartial?.invoke(result.element)
    }
}
