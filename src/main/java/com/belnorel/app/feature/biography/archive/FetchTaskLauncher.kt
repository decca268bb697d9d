/*
 * Starts three concurrent coroutines in the caller's scope, each filling one field (chart, GeJu,
 * energy) of one shared analysis holder. All three share one mutex, key and task id, so each
 * publish carries every field merged so far. Completion order is not fixed, so the cache may see
 * the fields arrive in any order.
 */
package com.belnorel.app.feature.biography.archive

import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.UserSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlin.jvm.internal.Ref

internal class FetchTaskLauncher(
    private val repository: ProfileArchiveRepository,
    private val mutex: Mutex,
    private val profile: HomeProfile,
    private val session: UserSession,
    private val analysis: Ref.ObjectRef<ProfileArchiveAnalysis>,
    private val key: String,
    private val taskId: Long,
) {
    /**
     * Only the energy coroutine's Job is returned. Joining or cancelling it leaves the chart and
     * GeJu coroutines running under the scope alone.
     */
    fun run(scope: CoroutineScope): Job {
        scope.launch {
            ChartFetchJob(
                repository = repository,
                mutex = mutex,
                profile = profile,
                session = session,
                analysis = analysis,
                key = key,
                taskId = taskId,
            ).run()
        }
        scope.launch {
            GeJuFetchJob(
                repository = repository,
                mutex = mutex,
                profile = profile,
                session = session,
                analysis = analysis,
                key = key,
                taskId = taskId,
            ).run()
        }
        // Since the energy fetch has no retry wrapper, the returned Job may finish before the
        // other two.
        return scope.launch {
            EnergyFetchJob(
                repository = repository,
                profile = profile,
                session = session,
                key = key,
                mutex = mutex,
                analysis = analysis,
                taskId = taskId,
            ).run()
        }
    }
}
