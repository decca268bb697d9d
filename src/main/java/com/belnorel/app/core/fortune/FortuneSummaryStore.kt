/*
 * Keeps today's fortune summaries per profile and signed-in identity in two layers: in-memory maps
 * backed by FortuneDailyCacheStore and FortuneOverviewCacheStore. Lookups try memory first, then
 * the persistent store, and drop memory entries that are no longer for today. ensureTodayOverview
 * calls the repository only when both layers miss, lets concurrent callers share one Deferred per
 * profile key, and writes the result to both layers. Every key starts with the session's identity
 * type and id, so the same profile under different identities is cached separately.
 */
package com.belnorel.app.core.fortune

import com.belnorel.app.core.api.CoreToolRepository
import com.belnorel.app.core.api.ToolFortuneSummary
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.network.AppNetworkError
import com.belnorel.app.core.session.UserSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async

class FortuneSummaryStore(
    private val repository: CoreToolRepository = CoreToolRepository(),
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
) {
    /**
     * Daily summaries keyed as identityType|identityId|profileId|period, e.g. "user|42|p7|day"; a
     * var so remove can swap in a filtered copy.
     */
    private var memoryByKey = mutableMapOf<String, ToolFortuneSummary>()
    private val tasksByKey = mutableMapOf<String, Deferred<ToolFortuneSummary>>()
    /**
     * Overview summaries keyed as identityType|identityId|profileId, with no period part.
     */
    private var overviewByProfileKey = mutableMapOf<String, ToolFortuneSummary>()
    private val overviewTasksByProfileKey = mutableMapOf<String, Deferred<ToolFortuneSummary>>()

    fun cachedToday(profileId: String, period: String = "day", session: UserSession): ToolFortuneSummary? {
        val identityScope = identityScope(session)
        val key = cacheKey(profileId, period, identityScope)
        // A memory hit counts only while the daily cache store still judges it valid for today and
        // this period; otherwise the persistent store is consulted.
        memoryByKey[key]?.let { summary ->
            if (FortuneDailyCacheStore.isValidToday(summary, period)) {
                return summary
            }
        }
        FortuneDailyCacheStore.loadValidToday(profileId, period, identityScope)?.let { summary ->
            memoryByKey[key] = summary
            return summary
        }
        // Neither layer has a valid entry for today, so any stale memory entry is dropped.
        memoryByKey.remove(key)
        return null
    }

    fun cachedTodayOverview(profileId: String, session: UserSession): ToolFortuneSummary? {
        // A cached day summary takes precedence over a separate overview entry.
        cachedToday(profileId, "day", session)?.let { return it }
        val identityScope = identityScope(session)
        val key = overviewProfileKey(profileId, identityScope)
        overviewByProfileKey[key]?.let { summary ->
            if (FortuneDailyCacheStore.fortuneDay(summary) == FortuneDailyCacheStore.todayString()) {
                return summary
            }
        }
        FortuneOverviewCacheStore.loadValidToday(profileId, identityScope)?.let { summary ->
            overviewByProfileKey[key] = summary
            return summary
        }
        overviewByProfileKey.remove(key)
        return null
    }

    suspend fun ensureTodayOverview(
        profile: HomeProfile,
        session: UserSession
    ): ToolFortuneSummary {
        // Both checks run before any cache read, so a local preview session or a profile without a
        // birth time fails even when an overview is cached.
        if (session.isLocalPreview) {
            throw AppNetworkError.serverMessage("本机资料连接后即可查看今日心情")
        }
        if (profile.apiBirthTime.isNullOrEmpty()) {
            throw AppNetworkError.missingProfileBirthTime
        }
        cachedTodayOverview(profile.id, session)?.let { return it }

        val identityScope = identityScope(session)
        val key = overviewProfileKey(profile.id, identityScope)
        // Join a request for the same profile that is already in flight
        overviewTasksByProfileKey[key]?.let { task -> return task.await() }

        // Runs in the store's own scope, so cancelling one caller does not cancel the task other
        // callers may have joined.
        val task = scope.async {
            repository.fetchFortuneOverview(profile, session)
        }
        overviewTasksByProfileKey[key] = task
        return try {
            task.await().also { summary ->
                overviewByProfileKey[key] = summary
                FortuneOverviewCacheStore.save(summary, profile.id, identityScope)
            }
        } finally {
            // Runs on success and failure, so a failed fetch is not joined again and the next call
            // starts a new request.
            overviewTasksByProfileKey.remove(key)
        }
    }

    fun remove(profileId: String) {
        // Day keys hold the profile id between pipes, e.g. "|p7|" inside "user|42|p7|day", while
        // overview keys end with "|p7", hence the two different matches.
        val suffix = "|${profileId}|"
        memoryByKey = memoryByKey.filterKeys { !it.contains(suffix) }.toMutableMap()
        // Iterates a snapshot list so entries can be removed from the map inside the loop.
        tasksByKey.entries.toList().forEach { (key, task) ->
            if (key.contains(suffix)) {
                task.cancel()
                tasksByKey.remove(key)
            }
        }
        overviewTasksByProfileKey.entries.toList().forEach { (key, task) ->
            if (key.endsWith("|$profileId")) {
                task.cancel()
                overviewTasksByProfileKey.remove(key)
            }
        }
        overviewByProfileKey = overviewByProfileKey.filterKeys { !it.endsWith("|$profileId") }.toMutableMap()
        // Persistent entries are removed by profile id alone, across all identities.
        FortuneDailyCacheStore.remove(profileId)
        FortuneOverviewCacheStore.remove(profileId)
    }

    fun clearAll() {
        tasksByKey.values.forEach { it.cancel() }
        overviewTasksByProfileKey.values.forEach { it.cancel() }
        tasksByKey.clear()
        memoryByKey.clear()
        overviewTasksByProfileKey.clear()
        overviewByProfileKey.clear()
        FortuneDailyCacheStore.removeAll()
        FortuneOverviewCacheStore.removeAll()
    }

    private fun cacheKey(profileId: String, period: String, identityScope: String): String {
        return "$identityScope|$profileId|$period"
    }

    private fun overviewProfileKey(profileId: String, identityScope: String): String {
        return "$identityScope|$profileId"
    }

    private fun identityScope(session: UserSession): String {
        return "${session.identityType}|${session.identityId}"
    }

    companion object {
        /**
         * Process-wide instance with the default repository and background scope, created on first
         * access.
         */
        val shared: FortuneSummaryStore by lazy { FortuneSummaryStore() }
    }
}
