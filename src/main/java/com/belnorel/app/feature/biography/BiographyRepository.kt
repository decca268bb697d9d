/*
 * Loads and caches a profile's biography draft and rulebook, and queues mark uploads. Reads check
 * an in-memory map first, then the disk store, and only then fetch over the network. Fetches run
 * on the repository's own scope. Concurrent callers with the same key share one in-flight
 * Deferred. `lock` guards all four maps, while `flushMutex` makes mark flushes run one at a time.
 * The rulebook is stamped with `today()` so it is fetched at most once per day, and a failed fetch
 * falls back to any older copy.
 */
package com.belnorel.app.feature.biography

import android.util.Log
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.network.AppJson
import com.belnorel.app.core.network.AppNetworkClient
import com.belnorel.app.core.network.AppNetworkError
import com.belnorel.app.core.network.URLQueryItem
import com.belnorel.app.core.session.UserSession
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.Serializable

/**
 * 传记数据仓库。
 *
 *  - [draft] 走 [fetchDraft]（`/biography/draft`）
 *  - [reading]/[journey] 同源：都取自 [book]（`/biography/book`）拉回的 `BiographyRulebook`
 *
 * 缓存两层：内存 map + [BiographyDiskStore]。
 */
class BiographyRepository(
    private val network: AppNetworkClient = AppNetworkClient(),
    private val disk: BiographyDiskStore = BiographyDiskStore.shared,
    private val markQueue: BiographyMarkQueue = BiographyMarkQueue(),
    private val today: () -> String = { LocalDate.now().format(DateTimeFormatter.ISO_LOCAL_DATE) },
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default),
) {
    private val tag = "Biography"

    // Keys are built by `key()`, for example "draft|B|1", so draft and book entries for the same
    // profile never collide.
    private val draftMemory = mutableMapOf<String, BiographyDraft>()
    private val bookMemory = mutableMapOf<String, StoredBook>()
    // In-flight fetches per key, so that simultaneous `draft` calls for one profile make a single
    // network request and all await its result.
    private val draftTasks = mutableMapOf<String, Deferred<BiographyDraft>>()
    private val bookTasks = mutableMapOf<String, Deferred<BiographyRulebook>>()
    // Guards the four maps only; disk reads and writes happen outside it, so a slow disk never
    // blocks other callers on this lock.
    private val lock = Any()
    private val flushMutex = Mutex()

    companion object {
        val shared: BiographyRepository by lazy { BiographyRepository() }

        // The key falls back from apiBirthTime to rawBirthTime to id. For example, base "B" with
        // gender 1 gives "B|1", and if the hour is pending with precision "p" it gives "B|1|h-p".
        // A pending hour with null precision gives "B|1|h-".
        fun cacheKey(profile: HomeProfile): String {
            val base = profile.apiBirthTime ?: profile.rawBirthTime ?: profile.id
            val hp = if (profile.isHourPending) "|h-${profile.hourPrecision ?: ""}" else ""
            return base + "|" + profile.gender + hp
        }
    }

    // `day` holds the `today()` string at the moment the fetch completed, and `isBookFresh`
    // compares it with the current day.
    @Serializable
    data class StoredBook(val day: String, val book: BiographyRulebook)

    private fun key(profile: HomeProfile, kind: String): String = kind + "|" + cacheKey(profile)

    /** 内存 → 磁盘命中 draft。 */
    fun cachedDraft(profile: HomeProfile): BiographyDraft? {
        val k = key(profile, "draft")
        /**
         * The `return` inside `let` leaves the whole function on a memory hit. A disk hit is
         * promoted into memory so later calls skip the disk.
         */
        synchronized(lock) { draftMemory[k]?.let { return it } }
        val fromDisk = disk.read(k, BiographyDraft.serializer()) ?: return null
        synchronized(lock) { draftMemory[k] = fromDisk }
        return fromDisk
    }

    private fun storedBook(profile: HomeProfile): StoredBook? {
        val k = key(profile, "book")
        synchronized(lock) { bookMemory[k]?.let { return it } }
        val fromDisk = disk.read(k, StoredBook.serializer()) ?: return null
        synchronized(lock) { bookMemory[k] = fromDisk }
        return fromDisk
    }

    /** 内存 → 磁盘命中 book。 */
    fun cachedBook(profile: HomeProfile): BiographyRulebook? = storedBook(profile)?.book

    /** 缓存当日是否已拉过 book（同一天只取一次）。 */
    fun isBookFresh(profile: HomeProfile): Boolean = storedBook(profile)?.day == today()

    /** 终身结语（仅读缓存）。miss → null。 */
    fun cachedReading(profile: HomeProfile): BiographyReading? = cachedBook(profile)?.reading

    /** 旅程（仅读缓存）。miss → null。 */
    fun cachedJourney(profile: HomeProfile): BiographyJourney? = cachedBook(profile)?.journey

    /** 缓存优先 draft；miss 走 fetchDraft。 */
    suspend fun draft(profile: HomeProfile, session: UserSession): BiographyDraft {
        cachedDraft(profile)?.let { return it }
        val k = key(profile, "draft")
        // Check-and-insert happens under the lock, so exactly one caller creates the task for a
        // key and the others reuse it.
        val task: Deferred<BiographyDraft> = synchronized(lock) {
            draftTasks[k] ?: run {
                val t = scope.async { fetchDraft(profile, session) }
                draftTasks[k] = t
                t
            }
        }
        // Draft has no fallback: a fetch error propagates to every awaiting caller, and nothing is
        // cached.
        return try {
            val value = task.await()
            synchronized(lock) { draftMemory[k] = value }
            disk.write(k, value, BiographyDraft.serializer())
            value
        } finally {
            // The entry is removed only if it is still this same task, so a newer task installed
            // by a later caller is not dropped.
            synchronized(lock) { if (draftTasks[k] === task) draftTasks.remove(k) }
        }
    }

    /**
     * 完整 book：当日已拉过且有缓存 → 直接返回；否则拉取并写缓存，
     * 拉取失败时有旧值就用旧值，没有才抛错。
     */
    suspend fun book(profile: HomeProfile, session: UserSession): BiographyRulebook {
        // A cached book from an earlier day is not returned here; it triggers a refetch and is
        // only used again if that fetch fails.
        if (isBookFresh(profile)) cachedBook(profile)?.let { return it }
        val task: Deferred<BiographyRulebook> = synchronized(lock) {
            bookTasks[key(profile, "book")] ?: run {
                val t = scope.async { fetchBook(profile, session) }
                bookTasks[key(profile, "book")] = t
                t
            }
        }
        return try {
            val fresh = task.await()
            // The day is taken when the fetch finishes, not when it started.
            val stored = StoredBook(day = today(), book = fresh)
            synchronized(lock) { bookMemory[key(profile, "book")] = stored }
            disk.write(key(profile, "book"), stored, StoredBook.serializer())
            fresh
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A stale book returned here keeps its old `day`, so the next call tries the network
            // again.
            cachedBook(profile) ?: throw e   // 有旧值就静默用旧的；没有才把错抛出
        } finally {
            synchronized(lock) {
                if (bookTasks[key(profile, "book")] === task) bookTasks.remove(key(profile, "book"))
            }
        }
    }

    suspend fun reading(profile: HomeProfile, session: UserSession): BiographyReading =
        book(profile, session).reading

    suspend fun journey(profile: HomeProfile, session: UserSession): BiographyJourney? =
        book(profile, session).journey

    /**
     * 预热：后台静默拉取 draft 与 book，各自失败都忽略。
     */
    fun preload(profile: HomeProfile, session: UserSession?) {
        // 游客/本地预览直接跳过。
        if (session == null || session.isLocalPreview) return
        // Without a birth time, `queryItems` would throw, so preloading is skipped.
        if (profile.apiBirthTime.isNullOrEmpty()) return
        scope.launch {
            // Each failure becomes null, so one failing fetch does not stop the other, and the log
            // line runs after both settle.
            val d = async { runCatching { draft(profile, session) }.getOrNull() }
            val b = async { runCatching { book(profile, session) }.getOrNull() }
            awaitAll(d, b)
            Log.i(tag, "小传预热完成 profile=${profile.id}")
        }
    }

    private fun queryItems(profile: HomeProfile): List<URLQueryItem> {
        val birthTime = profile.apiBirthTime
        // Thrown before any request. In `draft` it reaches the caller; in `book` it falls back to
        // a cached copy if one exists.
        if (birthTime.isNullOrEmpty()) throw AppNetworkError.missingProfileBirthTime
        val items = mutableListOf(
            URLQueryItem("birthTime", birthTime),
            URLQueryItem("gender", profile.gender.toString()),
        )
        val hp = profile.hourPrecision
        // The precision is sent only when the hour is pending and non-null, whereas `cacheKey`
        // adds its suffix even for null precision.
        if (profile.isHourPending && hp != null) {
            items.add(URLQueryItem("hourPrecision", hp))
        }
        return items
    }

    private suspend fun fetchDraft(profile: HomeProfile, session: UserSession): BiographyDraft =
        network.getWith(
            BiographyDraft.serializer(),
            "/biography/draft",
            queryItems(profile),
            session,
            emptyMap(),
            30.0,
        )

    private suspend fun fetchBook(profile: HomeProfile, session: UserSession): BiographyRulebook =
        network.getWith(
            BiographyRulebook.serializer(),
            "/biography/book",
            queryItems(profile),
            session,
            emptyMap(),
            30.0,
        )

    /** 入队并尝试立即上报。游客/本地预览 → 静默跳过。 */
    fun syncMark(request: BiographyMarkRequest, session: UserSession?) {
        if (session == null || session.isLocalPreview) return
        // The request is queued before the flush starts, so if the post fails it stays queued and
        // is retried by the next `syncMark` flush.
        markQueue.enqueue(request)
        scope.launch { flushMarks(session) }
    }

    private suspend fun flushMarks(session: UserSession): Unit = flushMutex.withLock {
        // Requests are posted in the order `pending()` returns them. Each one is removed only
        // after its post succeeds, and the first failure ends the flush, leaving it and all later
        // requests queued.
        for (request in markQueue.pending()) {
            try {
                postMark(request, session)
                markQueue.remove(request)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.i(tag, "朱批上报失败，留在队列 claim=${request.claimId}")
                return
            }
        }
    }

    private suspend fun postMark(body: BiographyMarkRequest, session: UserSession) {
        // The resolved session is used both to build the request and to perform it. The JSON body
        // is attached as UTF-8 bytes after `makeRequest` returns.
        val resolved = network.resolvedSession(session)
        val request = network.makeRequest(
            "/biography/marks",
            emptyList(),
            "POST",
            resolved,
            20.0,
        )
        request.httpBody = AppJson.encoder.encodeToString(
            BiographyMarkRequest.serializer(), body,
        ).toByteArray(Charsets.UTF_8)
        network.performVoid(request, resolved)
    }
}
