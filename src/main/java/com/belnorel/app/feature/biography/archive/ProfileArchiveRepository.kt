/*
 * Loads a profile's chart, GeJu and energy data from three network endpoints, and stores the
 * results in caches keyed by profile, session identity and birth time. fetchAnalysis and
 * preloadProfile share one in-flight task per key through the preload cache: the caller that
 * creates the task finishes it, while other callers only await it, and onPartial observers receive
 * published snapshots. fetchRuleAnalysis runs all three requests itself and keeps results with
 * remote data in its own map under ruleLock. Energy goes through a separate single-flight cache
 * with retries, and a profile with no birth time yields an empty analysis.
 */
package com.belnorel.app.feature.biography.archive

import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.network.AppNetworkClient
import com.belnorel.app.core.network.AppNetworkError
import com.belnorel.app.core.network.URLQueryItem
import com.belnorel.app.core.session.ProfileArchiveCaching
import com.belnorel.app.core.session.UserSession
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Shared chart + GeJu + energy preload per profile. */
class ProfileArchiveRepository(
    private val network: AppNetworkClient = AppNetworkClient(),
    internal val cache: ProfileArchivePreloadCache = ProfileArchivePreloadCache.shared,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
    private val retryBackoffMs: Long = 500L,
) : ProfileArchiveCaching {
    /**
     * Counts total attempts, including the first one, in fetchWithRetryOptional.
     */
    private val maxRetryCount = 3
    /**
     * Holds fetchRuleAnalysis results by cacheKey and is read or written only inside
     * synchronized(ruleLock).
     */
    private val ruleMemory = mutableMapOf<String, ProfileArchiveAnalysis>()
    private val ruleLock = Any()
    /**
     * Holds finished energy results and in-flight energy tasks, apart from the shared preload
     * cache.
     */
    private val environmentEnergyCache = ProfileEnvironmentEnergyCache()

    /**
     * Throws for a null or empty value, but does not trim, so a whitespace-only birth time passes
     * here even though cacheKey rejects it.
     */
    private fun birthTime(profile: HomeProfile): String =
        profile.apiBirthTime.takeUnless { it.isNullOrEmpty() }
            ?: throw AppNetworkError.missingProfileBirthTime

    /**
     * birthTime is evaluated while the arguments are built, so a missing birth time throws before
     * any request is sent; the timeout is 180 seconds.
     */
    internal suspend fun fetchChart(profile: HomeProfile, session: UserSession): ProfileArchiveChart =
        network.getWith(
            ProfileArchiveChart.serializer(),
            "/mingli/chart",
            queryItems = listOf(URLQueryItem(name = "birthTime", value = birthTime(profile))),
            session = session,
            emptyMap(),
            timeoutSeconds = 180.0,
        )

    /**
     * Same request shape as fetchChart, plus a fixed version query item.
     */
    internal suspend fun fetchGeJu(profile: HomeProfile, session: UserSession): ProfileArchiveGeJuResult =
        network.getWith(
            ProfileArchiveGeJuResult.serializer(),
            "/mingli/geju",
            queryItems = listOf(
                URLQueryItem(name = "birthTime", value = birthTime(profile)),
                URLQueryItem(name = "version", value = "1.1.2"),
            ),
            session = session,
            emptyMap(),
            timeoutSeconds = 180.0,
        )

    /** `GET /mingli/enbal`（`1.1.2`）。 */
    internal suspend fun fetchEnergyRemote(profile: HomeProfile, session: UserSession): ProfileArchiveEnergyResult =
        network.getWith(
            ProfileArchiveEnergyResult.serializer(),
            "/mingli/enbal",
            queryItems = listOf(
                URLQueryItem(name = "birthTime", value = birthTime(profile)),
                URLQueryItem(name = "version", value = "1.1.2"),
            ),
            session = session,
            emptyMap(),
            timeoutSeconds = 180.0,
        )

    /**
     * Returns a cached analysis at once, otherwise starts a shared fetch task or joins one that is
     * already running, and passes the final result to onPartial as well.
     */
    suspend fun fetchAnalysis(
        profile: HomeProfile,
        session: UserSession,
        onPartial: ((ProfileArchiveAnalysis) -> Unit)? = null,
    ): ProfileArchiveAnalysis {
        // No usable birth time means no key, so the method returns an empty analysis without any
        // network call.
        val key = cacheKey(profile, session) ?: return ProfileArchiveAnalysis.empty
        cache.analysis(key)?.let { analysis ->
            onPartial?.invoke(analysis)
            return analysis
        }

        val running = cache.task(key)
        if (running == null) {
            // Uses the task and id that taskOrInsert returns rather than assuming the new lambda's
            // task was stored, so finish is matched to the task that was actually awaited.
            val replaced = cache.taskOrInsert(key) { taskId ->
                makeFetchTask(profile, session, key, taskId)
            }
            // Subscribes before awaiting so that snapshots published while the task runs reach
            // onPartial; the finally block unsubscribes even on failure or cancellation.
            val observerId = cache.subscribe(key, onPartial)
            val result = try {
                awaitOrEmpty(replaced.task)
            } finally {
                cache.unsubscribe(observerId, key)
            }
            // Only this creating path calls finish; callers that join a running task, below, just
            // await it.
            cache.finish(result, key, replaced.id)
            onPartial?.invoke(result)
            return result
        }

        val observerId = cache.subscribe(key, onPartial)
        val result = try {
            awaitOrEmpty(running)
        } finally {
            cache.unsubscribe(observerId, key)
        }
        onPartial?.invoke(result)
        return result
    }

    /**
     * Looks in the shared cache first, then ruleMemory, and only then runs the chart, GeJu and
     * energy requests in parallel, calling onPartial after each success.
     */
    suspend fun fetchRuleAnalysis(
        profile: HomeProfile,
        session: UserSession,
        onPartial: ((ProfileArchiveAnalysis) -> Unit)? = null,
    ): ProfileArchiveAnalysis {
        val key = cacheKey(profile, session) ?: return ProfileArchiveAnalysis.empty

        cache.analysis(key)?.let { cached ->
            onPartial?.invoke(cached)
            return cached
        }

        synchronized(ruleLock) { ruleMemory[key] }?.let { existing ->
            onPartial?.invoke(existing)
            return existing
        }

        // The lock makes onPartial calls run one at a time, whichever request finishes first.
        val barrier = Mutex()
        var snapshot = ProfileArchiveAnalysis.empty
        coroutineScope {
            launch {
                // A failed request is dropped, so its field stays at the value in
                // ProfileArchiveAnalysis.empty.
                val result = runCatching { fetchChart(profile, session) }.getOrNull() ?: return@launch
                snapshot = snapshot.copy(chart = result)
                barrier.withLock {
                    onPartial?.invoke(snapshot)
                }
            }
            launch {
                val result = runCatching { fetchGeJu(profile, session) }.getOrNull() ?: return@launch
                snapshot = snapshot.copy(geJu = result)
                barrier.withLock {
                    onPartial?.invoke(snapshot)
                }
            }
            launch {
                // Energy goes through fetchEnergy, so it is retried and shared with other callers
                // under the same key.
                val result = fetchEnergy(profile, session, key) ?: return@launch
                snapshot = snapshot.copy(energy = result)
                barrier.withLock {
                    onPartial?.invoke(snapshot)
                }
            }
        }

        // A run where every request failed is not remembered, so the next call tries the network
        // again.
        if (snapshot.hasRemoteData) {
            synchronized(ruleLock) { ruleMemory[key] = snapshot }
        }
        return snapshot
    }

    fun cachedAnalysis(profile: HomeProfile, session: UserSession): ProfileArchiveAnalysis? {
        val key = cacheKey(profile, session) ?: return null
        return cache.analysis(key)
    }

    /**
     * The sort puts the priority profile first, because false orders before true, and the rest by
     * ascending id: ids b, a, c with priority c give c, a, b.
     */
    fun preloadProfiles(profiles: List<HomeProfile>, session: UserSession, priorityProfileId: String?) {
        if (session.isLocalPreview) return
        val ordered = profiles
            .filter { profile -> cacheKey(profile, session) != null && !profile.isPreview }
            .sortedWith(compareBy<HomeProfile> { it.id != priorityProfileId }.thenBy { it.id })
        for (profile in ordered) {
            preloadProfile(profile, session)
        }
    }

    /**
     * Runs in the repository scope, so it returns at once and does not subscribe any observer.
     */
    override fun preloadProfile(profile: HomeProfile, session: UserSession) {
        if (session.isLocalPreview || profile.isPreview) return
        val key = cacheKey(profile, session) ?: return
        scope.launch {
            if (cache.analysis(key) != null) return@launch
            val running = cache.task(key)
            // Waits for the running task without calling finish, which its creator does.
            if (running != null) {
                awaitOrEmpty(running)
                return@launch
            }
            val replaced = cache.taskOrInsert(key) { taskId ->
                makeFetchTask(profile, session, key, taskId)
            }
            val result = awaitOrEmpty(replaced.task)
            cache.finish(result, key, replaced.id)
        }
    }

    override suspend fun removeCache(profile: HomeProfile) {
        synchronized(ruleLock) {
            // Keys start with the profile id followed by a pipe, so removing profile 1 leaves keys
            // for profile 12.
            ruleMemory.keys.removeAll { it.startsWith("${profile.id}|") }
        }
        cache.remove(profile.id)
        environmentEnergyCache.remove(profile.id)
    }

    override suspend fun clearCache() {
        synchronized(ruleLock) { ruleMemory.clear() }
        cache.removeAll()
        environmentEnergyCache.removeAll()
    }

    /**
     * If the awaited task was cancelled while the caller is still active, this returns an empty
     * analysis; if the caller itself was cancelled, the exception is rethrown.
     */
    private suspend fun awaitOrEmpty(deferred: Deferred<ProfileArchiveAnalysis>): ProfileArchiveAnalysis =
        try {
            deferred.await()
        } catch (cancelled: CancellationException) {
            if (coroutineContext.isActive) ProfileArchiveAnalysis.empty else throw cancelled
        }

    /**
     * Runs in the repository scope, so it outlives the caller; it requests only chart and GeJu,
     * and each success publishes the accumulated snapshot under taskId.
     */
    private fun makeFetchTask(
        profile: HomeProfile,
        session: UserSession,
        key: String,
        taskId: Long,
    ): Deferred<ProfileArchiveAnalysis> =
        scope.async {
            val barrier = Mutex()
            var snapshot = ProfileArchiveAnalysis.empty
            coroutineScope {
                val chartJob = launch {
                    val result = runCatching { fetchChart(profile, session) }.getOrNull() ?: return@launch
                    // Updating and publishing inside the lock means each publication includes
                    // every earlier field.
                    barrier.withLock {
                        snapshot = snapshot.copy(chart = result)
                        cache.publish(snapshot, key, taskId)
                    }
                }
                val geJuJob = launch {
                    val result = runCatching { fetchGeJu(profile, session) }.getOrNull() ?: return@launch
                    barrier.withLock {
                        snapshot = snapshot.copy(geJu = result)
                        cache.publish(snapshot, key, taskId)
                    }
                }
                chartJob.join()
                geJuJob.join()
            }
            snapshot
        }

    /** 单槽飞行与缓存（[ProfileEnvironmentEnergyCache]）。 */
    internal suspend fun fetchEnergy(
        profile: HomeProfile,
        session: UserSession,
        key: String,
    ): ProfileArchiveEnergyResult? {
        // Order is finished result, then in-flight task, then a new retried request.
        environmentEnergyCache.energy(key)?.let { return it }
        environmentEnergyCache.task(key)?.let { running ->
            return awaitEnergy(running)
        }
        val deferred = scope.async {
            fetchWithRetryOptional {
                fetchEnergyRemote(profile, session)
            }
        }
        // Uses whichever task and id setTaskIfAbsent returns, so finish matches the task that was
        // actually awaited.
        val replaced = environmentEnergyCache.setTaskIfAbsent(deferred, key)
        val result = awaitEnergy(replaced.task)
        environmentEnergyCache.finish(result, key, replaced.id)
        return result
    }

    private suspend fun awaitEnergy(deferred: Deferred<ProfileArchiveEnergyResult?>): ProfileArchiveEnergyResult? =
        try {
            deferred.await()
        } catch (cancelled: CancellationException) {
            // Returns null when only the awaited task was cancelled and rethrows when the caller
            // was.
            if (coroutineContext.isActive) null else throw cancelled
        }

    /** Runs [operation] up to [maxRetryCount] times; yields null once all attempts fail. */
    internal suspend fun <T> fetchWithRetryOptional(operation: suspend () -> T): T? {
        var attempt = 1
        while (true) {
            try {
                return operation()
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (error: Exception) {
                if (attempt >= maxRetryCount) return null
                delay(attempt * retryBackoffMs)
                attempt++
            }
        }
    }

    companion object {
        /**
         * Created on first access with all default constructor arguments.
         */
        val shared: ProfileArchiveRepository by lazy { ProfileArchiveRepository() }

        /**
         * Trims the birth time and returns null when it is blank. The fixed prompt, feature and
         * sections suffix is part of the key, so changing those constants produces new keys and
         * leaves entries stored under the old ones unused.
         */
        internal fun cacheKey(profile: HomeProfile, session: UserSession): String? {
            val birthTime = profile.apiBirthTime?.trim().orEmpty()
            if (birthTime.isEmpty()) return null
            return "${profile.id}|${session.identityType}|${session.identityId}|$birthTime|${profile.gender}|prompt:1.1.2|feature:1.1.8|sections:4"
        }
    }
}
