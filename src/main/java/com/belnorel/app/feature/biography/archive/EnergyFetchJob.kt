/*
 * Fetches energy data for the profile and merges it into the shared analysis, then publishes the
 * merged snapshot to the cache.
 */
package com.belnorel.app.feature.biography.archive

import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.UserSession
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.jvm.internal.Ref

internal class EnergyFetchJob(
    private val repository: ProfileArchiveRepository,
    private val profile: HomeProfile,
    private val session: UserSession,
    private val key: String,
    private val mutex: Mutex,
    private val analysis: Ref.ObjectRef<ProfileArchiveAnalysis>,
    private val taskId: Long,
) {
    suspend fun run() {
        // Unlike the chart and GeJu jobs, this call has no optional retry wrapper and also
        // receives the key.
        val energyResult = repository.fetchEnergy(profile, session, key)
        // Holding the shared mutex keeps this copy from overwriting fields set concurrently by
        // sibling jobs.
        mutex.withLock {
            analysis.element = analysis.element.copy(energy = energyResult)
            repository.cache.publish(analysis.element, key, taskId)
        }
    }
}
