/*
 * Fetches the geJu section with optional retry and merges it into the shared analysis, passing the
 * updated snapshot to the optional listener.
 */
package com.belnorel.app.feature.biography.archive

import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.UserSession

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

private suspend fun ProfileArchiveRepository.fetchRuleAnalysisGeJu(
    scope: CoroutineScope,
    mutex: Mutex,
    profile: HomeProfile,
    session: UserSession,
    result: Ref.ObjectRef<ProfileArchiveAnalysis>,
    onPartial: ((ProfileArchiveAnalysis) -> Unit)?,
) {
    val geJu = fetchWithRetryOptional {
        fetchGeJu(profile, session)
    }
    // Copying inside the lock keeps fields set by concurrent tasks, and listeners receive
    // snapshots in update order.
    mutex.withLock {
        result.element = result.element.copy(geJu = geJu)
        onPartial?.invoke(result.element)
    }
}
