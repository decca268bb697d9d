/*
 * Fetches the chart through the repository's optional retry wrapper, then merges it into the
 * shared analysis holder and publishes that snapshot to the cache under the key and task id.
 */
package com.belnorel.app.feature.biography.archive

import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.UserSession
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.jvm.internal.Ref

internal class ChartFetchJob(
    private val repository: ProfileArchiveRepository,
    private val mutex: Mutex,
    private val profile: HomeProfile,
    private val session: UserSession,
    private val analysis: Ref.ObjectRef<ProfileArchiveAnalysis>,
    private val key: String,
    private val taskId: Long,
) {
    suspend fun run() {
        val chart = repository.fetchWithRetryOptional {
            repository.fetchChart(profile, session)
        }
        // The lock makes the read-copy-write on the shared holder atomic with sibling jobs, so a
        // concurrent field update is not lost.
        mutex.withLock {
            analysis.element = analysis.element.copy(chart = chart)
            repository.cache.publish(analysis.element, key, taskId)
        }
    }
}
