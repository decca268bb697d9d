/*
 * Caches energy results by string key and lets concurrent callers share one in-flight Deferred per
 * key, all under a single lock. A caller registers a task with setTaskIfAbsent, awaits the task it
 * gets back, then calls finish with the returned id. remove and removeAll cancel and drop entries,
 * so a later finish from a dropped task is ignored.
 */
package com.belnorel.app.feature.biography.archive

import kotlinx.coroutines.Deferred

internal class ProfileEnvironmentEnergyCache {
    private val lock = Any()
    private val energyByKey = mutableMapOf<String, ProfileArchiveEnergyResult>()
    private val taskByKey = mutableMapOf<String, Deferred<ProfileArchiveEnergyResult?>>()
    private val taskIdByKey = mutableMapOf<String, Long>()
    private var nextTaskId = 0L

    fun energy(key: String): ProfileArchiveEnergyResult? =
        synchronized(lock) {
            energyByKey[key]
        }

    fun task(key: String): Deferred<ProfileArchiveEnergyResult?>? =
        synchronized(lock) {
            taskByKey[key]
        }

    fun setTaskIfAbsent(
        task: Deferred<ProfileArchiveEnergyResult?>,
        key: String,
    ): ActiveTask =
        synchronized(lock) {
            val existing = taskByKey[key]
            val existingId = taskIdByKey[key]
            // A cancelled entry gets replaced, but a completed one that has not yet called finish
            // is still reused. The new task is cancelled so that it does no duplicate work.
            if (existing != null && existingId != null && !existing.isCancelled) {
                task.cancel()
                return ActiveTask(id = existingId, task = existing)
            }

            // Ids only increase and are never reused, so a dropped task's id cannot match a newer
            // entry.
            nextTaskId += 1
            taskByKey[key] = task
            taskIdByKey[key] = nextTaskId
            ActiveTask(id = nextTaskId, task = task)
        }

    fun finish(
        energy: ProfileArchiveEnergyResult?,
        key: String,
        taskId: Long,
    ) {
        synchronized(lock) {
            // A stale task neither clears the newer entry nor stores its result. A null result is
            // never cached.
            if (taskIdByKey[key] != taskId) return
            taskByKey.remove(key)
            taskIdByKey.remove(key)
            if (energy != null) {
                energyByKey[key] = energy
            }
        }
    }

    fun remove(profileId: String) {
        synchronized(lock) {
            val prefix = "$profileId|"
            // Keys are expected to start with "profileId|".
            energyByKey.keys.removeAll { it.startsWith(prefix) }

            val taskKeys = taskByKey.keys.filter { it.startsWith(prefix) }
            taskKeys.forEach { key ->
                taskByKey[key]?.cancel()
                taskByKey.remove(key)
                taskIdByKey.remove(key)
            }
        }
    }

    fun removeAll() {
        synchronized(lock) {
            taskByKey.values.forEach { it.cancel() }
            energyByKey.clear()
            taskByKey.clear()
            taskIdByKey.clear()
        }
    }

    internal class ActiveTask(
        val id: Long,
        val task: Deferred<ProfileArchiveEnergyResult?>,
    )
}
