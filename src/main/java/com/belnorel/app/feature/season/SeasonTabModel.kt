/*
 * Holds the per-session Compose state for a season tab: day almanac records keyed by date text,
 * the sets of days loading or failed, and the private notes and kept favorites. Call bind before
 * any loader. It wipes all state when the identity changes, and every loader snapshots scopeID so
 * results that arrive after a switch are dropped. Day loads read the disk cache first and hit the
 * repository only on a miss or when forced. Notes show cached data, then get replaced by fetched
 * data.
 */
package com.belnorel.app.feature.season

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.feature.tools.schedulememo.ToolAuspiciousFavorite
import java.time.Instant
import java.util.concurrent.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer

/** tab 的数据状态 + cache-first 加载。和会话绑定:换身份时清空状态。
 *  公历日磁盘缓存 30 天;私有 notes 6h。 */
class SeasonTabModel(
    private val repository: SeasonDataServing = SeasonDataRepository(),
    private val diskCache: SeasonDiskCache = SeasonDiskCache.shared,
) {
    var records by mutableStateOf<Map<String, SeasonHuangliDayRecord>>(emptyMap()); private set
    var loadingDays by mutableStateOf<Set<String>>(emptySet()); private set
    var failedDays by mutableStateOf<Set<String>>(emptySet()); private set
    var notes by mutableStateOf<List<SeasonNoteRecord>>(emptyList()); private set
    var kept by mutableStateOf<List<ToolAuspiciousFavorite>>(emptyList()); private set
    var isReady by mutableStateOf(false); private set

    /**
     * Holds "identityType|identityId", or an empty string when there is no session. Loaders
     * compare their snapshot of it with the current value.
     */
    private var scopeID: String = ""
    private var session: UserSession? = null
    /**
     * Each loadNotes or loadKept call takes the next number, and only the latest call may publish.
     * A slower, older fetch therefore cannot overwrite a newer one.
     */
    private var notesRequest = 0
    private var keptRequest = 0

    /**
     * The `!= false` comparison makes a missing session count as offline too.
     */
    val isOffline: Boolean get() = session?.isLocalPreview != false

    /** 绑定当前会话;身份切换时清空一切状态(跨会话串号闸门)。 */
    fun bind(session: UserSession?) {
        val id = session?.let { "${it.identityType}|${it.identityId}" } ?: ""
        // Set before the identity check, so a repeat bind with the same identity still marks the
        // tab ready.
        isReady = true
        if (id == scopeID) return
        scopeID = id
        this.session = session
        records = emptyMap()
        loadingDays = emptySet()
        failedDays = emptySet()
        notes = emptyList()
        kept = emptyList()
    }

    /** 拉某一天:磁盘 cache-first(非强制),未命中/强制才打网。 */
    suspend fun loadDay(date: Instant, force: Boolean = false) {
        val session = session ?: return
        if (session.isLocalPreview) return
        val key = SeasonDateText.key(date)
        // A day already loaded or in flight is skipped unless forced.
        if (!force && (records[key] != null || key in loadingDays)) return
        val scope = scopeID
        loadingDays = loadingDays + key
        failedDays = failedDays - key
        val cacheKey = "day|${session.identityType}|${session.identityId}|$key"
        val ser = SeasonHuangliDayRecord.serializer()
        // 2592000 s is the 30-day limit; 21600 s below is the 6-hour limit for notes.
        var fresh = cached(ser, cacheKey, 2592000L)
        var cancelled = false
        if (fresh == null || force) {
            // Cancellation is recorded instead of rethrown, and any other failure yields null. On
            // a forced load with a cache hit, a failed fetch keeps the cached record.
            val fetched = try { repository.fetchHuangliDay(date, session) } catch (_: CancellationException) { cancelled = true; null } catch (_: Exception) { null }
            if (fetched != null) {
                store(ser, fetched, cacheKey)
                fresh = fetched
            }
        }
        if (scope != scopeID) return // 切会话后丢弃过期结果
        loadingDays = loadingDays - key
        // 被取消且无缓存时不标记失败
        if (cancelled && fresh == null) return
        // For example, a cache miss followed by a repository exception adds the key to failedDays.
        if (fresh != null) records = records + (key to fresh) else failedDays = failedDays + key
    }

    /** 预取一段日期。磁盘命中的不打网(loadDay 内判定)。 */
    suspend fun prefetch(start: Instant, days: Int) {
        for (i in 0 until days) loadDay(SeasonCal.addDays(start, i))
    }

    // MARK: 私有(notes/kept)

    suspend fun loadNotes() {
        val session = session ?: return
        if (session.isLocalPreview) return
        val scope = scopeID
        val request = ++notesRequest
        val cacheKey = "notes|${session.identityType}|${session.identityId}|notes"
        val ser = ListSerializer(SeasonNoteRecord.serializer())
        // The cache is only read while notes is empty. It is checked again after the read, because
        // another call may have filled it meanwhile.
        if (notes.isEmpty()) cached(ser, cacheKey, 21600L)?.let {
            if (scope != scopeID || request != notesRequest) return
            if (notes.isEmpty()) notes = it
        }
        val loaded = try { repository.fetchNotes(session) } catch (_: Exception) { null } ?: return
        // Written before the staleness check, so a superseded fetch still updates its own
        // session's cache entry.
        store(ser, loaded, cacheKey)
        if (scope != scopeID || request != notesRequest) return
        if (loaded != notes) notes = loaded
    }

    suspend fun loadKept() {
        val session = session ?: return
        if (session.isLocalPreview) return
        val scope = scopeID
        val request = ++keptRequest
        // Kept favorites have no disk cache, so each call goes straight to the repository.
        val loaded = try { repository.fetchAuspiciousFavorites(session) } catch (_: Exception) { null } ?: return
        if (scope != scopeID || request != keptRequest) return
        kept = loaded
    }

    /** 并发拉 notes + kept。 */
    suspend fun refreshPersonal() {
        // Both loaders run concurrently, and this returns only after both finish.
        coroutineScope {
            val n = async { loadNotes() }
            val k = async { loadKept() }
            n.await(); k.await()
        }
    }

    /**
     * NonCancellable lets disk reads and writes finish even when the calling coroutine is
     * cancelled.
     */
    private suspend fun <T> cached(ser: KSerializer<T>, key: String, maxAge: Long): T? =
        withContext(NonCancellable) { diskCache.value(ser, key, maxAge) }

    private suspend fun <T> store(ser: KSerializer<T>, value: T, key: String) {
        withContext(NonCancellable) { diskCache.save(ser, value, key) }
    }
}
