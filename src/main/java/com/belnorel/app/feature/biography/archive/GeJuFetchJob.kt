/*
 * Fetches the GeJu result with the optional retry wrapper, then merges it into the shared analysis
 * under the mutex and publishes it.
 */
package com.belnorel.app.feature.biography.archive

import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.UserSession
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.jvm.internal.Ref

internal class GeJuFetchJob(
    private val repository: ProfileArchiveRepository,
    private val mutex: Mutex,
    private val profile: HomeProfile,
    private val session: UserSession,
    private val analysis: Ref.ObjectRef<ProfileArchiveAnalysis>,
    private val key: String,
    private val taskId: Long,
) {
    suspend fun run() {
        val geJuResult = repository.fetchWithRetryOptional {
            repository.fetchGeJu(profile, session)
        }
        // The same mutex as the sibling jobs serializes the merge, so the chart and energy fields
        // already present are kept.
        mutex.withLock {
            analysis.element = analysis.element.copy(geJu = geJuResult)
            repository.cache.publish(analysis.element, key, taskId)
        }
    }
}
