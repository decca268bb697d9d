/*
 * Loads poetry entries for one pool at a time and exposes Compose state (pool, index, total,
 * current, loading, error, revision) for a UI to read. Every navigation method sets the pool, gets
 * the pool's count through ensureTotal, then calls show with an index. show serves from the
 * entries cache or fetches through the source, then prefetchNeighbours fills the cache for the
 * wrap-around neighbours in the background. Each show stores a fresh requestID object, so a fetch
 * that finishes after a newer show has started is dropped.
 */
package com.belnorel.app.feature.tools.poetry

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.time.Instant
import java.time.ZoneId
import java.util.concurrent.CancellationException
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 鉴赏馆数据加载器：掌管当前翻阅的诗词集合（某个分类池或"全部"库）以及当前所在的那一首。
 * 经 [PoetrySource] 抓取总数与单首，按 ID 缓存（重播不再扰动网络），并循环遍历：
 * 已阅读过的内容也可以再翻回来重读。
 */
class PoetryAppreciationLibrary(
    now: Instant = Instant.now(),
    /** 非 null 时首次加载打开"全部"库中的这一位置，否则回到今天。 */
    private val startAllIndex: Int? = null,
    private val scope: CoroutineScope,
    private val source: PoetrySource = PoetryStrapiService,
    private val zone: ZoneId = ZoneId.systemDefault(),
) {
    // 每日一首上下文（默认分类胶囊、"回到今天"池）。
    val daily: PoetryDailyContext = PoetryDailyContext.make(now, zone)

    var pool by mutableStateOf(daily.pool)
        private set
    var index by mutableIntStateOf(0)
        private set
    var total by mutableIntStateOf(0)
        private set
    var current by mutableStateOf<PoetryEntry?>(null)
        private set
    var isLoading by mutableStateOf(false)
        private set
    var errorMessage by mutableStateOf<String?>(null)
        private set
    /** 每当 [current] 换成新的一首，该值就递增。 */
    var revision by mutableIntStateOf(0)
        private set

    /**
     * Set only by backToToday or by selecting the daily pool. Until then isOnToday is false.
     */
    private var dailyIndex: Int? = null
    private val entries = HashMap<String, PoetryEntry>() // pool.id#index -> entry，按 ID 缓存
    private val totals = HashMap<String, Int>() // pool.id -> total
    /**
     * Compared by reference with !==, so each new Any() marks exactly one show call.
     */
    private var requestID = Any() // 标识符比较：阻止过期请求
    private val clock: Instant = now

    /**
     * 当前停留在每日一首时为 true。本地判定，无需网络。
     */
    val isOnToday: Boolean
        get() = pool == daily.pool && dailyIndex != null && index == dailyIndex

    /**
     * 卡片标题。停在今天时显示每日理由；"全部" 直接叫 [PoetryPool.phrase]；
     * 日常池里的其他一首显示"翻到 · <短语>"；在另一个池里显示"换个心情 · <短语>"。
     */
    val headingLabel: String
        get() = when {
            isOnToday -> daily.reason
            pool == PoetryPool.All -> pool.phrase
            pool == daily.pool -> "翻到 · ${pool.phrase}"
            else -> "换个心情 · ${pool.phrase}"
        }

    /** 尚无当前诗且未在加载时做首次加载。 */
    suspend fun loadIfNeeded() {
        // Skips the load when a poem is already on screen or a load is in flight, so repeated
        // calls do not restart it.
        if (current != null || isLoading) return
        // 有起始位置则打开"全部"，否则回到今天。
        val all = startAllIndex
        if (all != null) openAll(all) else backToToday()
    }

    // MARK: 跳转

    /** 打开"全部"库中的第 allIndex 首（夹在有效范围内）。 */
    suspend fun openAll(allIndex: Int) {
        pool = PoetryPool.All
        // A null result means the count failed or was zero, and errorMessage is already set.
        val t = ensureTotal(PoetryPool.All) ?: return
        total = t
        // Clamped into 0..t-1. For example, allIndex 500 with t 300 shows 299, and -3 shows 0.
        show(max(0, min(allIndex, t - 1)))
    }

    /** "回到今天"：重新检视日常池，恢复今天那首。 */
    suspend fun backToToday() {
        pool = daily.pool
        val t = ensureTotal(pool) ?: return
        total = t
        val i = PoetryDailyContext.dailyIndex(pool, t, clock, zone)
        dailyIndex = i
        show(i)
    }

    /** 轻按某个分类胶囊。落在 [daily] 的池上则停在今天；否则跳到该池按日期算出的那一首。 */
    suspend fun select(pool: PoetryPool) {
        if (pool == this.pool && current != null) return // 已翻到就别重抓
        this.pool = pool
        val t = ensureTotal(pool) ?: return
        total = t

        // The daily pool reuses the cached dailyIndex, so tapping its capsule returns to the same
        // poem each time.
        val i: Int = if (pool == daily.pool) {
            // 缓存"今天"的位置。
            dailyIndex ?: PoetryDailyContext.dailyIndex(pool, t, clock, zone).also { dailyIndex = it }
        } else {
            PoetryDailyContext.dailyIndex(pool, t, clock, zone)
        }
        show(i)
    }

    /** 在当前池里前后翻动，首尾循环。+1/-1。 */
    suspend fun step(delta: Int) {
        if (total <= 0) return
        // Kotlin % keeps the dividend's sign, so total is added back. For example, index 0, delta
        // -1, total 5 gives -1 % 5 = -1, then (-1 + 5) % 5 = 4.
        val fresh = ((index + delta) % total + total) % total
        show(fresh)
    }

    /** 打开"全部"库中的第 chapter 回（从 1 起，夹在有效范围内）。 */
    suspend fun openChapter(chapter: Int) {
        pool = PoetryPool.All
        val t = ensureTotal(PoetryPool.All) ?: return
        total = t
        // chapter counts from 1, so chapter 1 maps to index 0, and chapter 0 is clamped to 0.
        show(max(0, min(chapter - 1, t - 1)))
    }

    /** 清掉错误后依当前落定处重新加载。 */
    suspend fun retry() {
        errorMessage = null
        // A null current means no load has succeeded yet, so the initial route is repeated.
        // Otherwise the current index in the current pool is fetched again.
        if (current == null) {
            val all = startAllIndex
            if (all != null) openAll(all) else backToToday()
        } else {
            show(index)
        }
    }

    // MARK: 核心加载（总数 + 按 ID 缓存 + 取邻页）

    private suspend fun ensureTotal(pool: PoetryPool): Int? {
        // A cached count returns at once without touching isLoading or errorMessage.
        totals[pool.id]?.let { return it }
        isLoading = true
        errorMessage = null
        return try {
            val t = source.fetchCount(pool)
            totals[pool.id] = t
            if (t == 0) errorMessage = "这一组里还没有诗。"
            // A zero count is stored, but null is returned so the caller stops.
            if (t > 0) t else null
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            errorMessage = "诗还在路上，稍后再试一次。"
            null
        } finally {
            isLoading = false
        }
    }

    private suspend fun show(newIndex: Int) {
        val pool = this.pool // 快照本方的池与索引：await 期间若已转去别的分类，旧结果不得污染新场景
        // For example, pool id "a" at index 3 gives "a#3". prefetchNeighbours builds keys the same
        // way.
        val key = "${pool.id}#$newIndex"
        val req = Any()
        requestID = req
        // index moves before the fetch, so the UI position updates immediately.
        index = newIndex

        entries[key]?.let {
            current = it // 按 ID 缓存：重播不扰动网络
            isLoading = false
            errorMessage = null
            revision += 1
            prefetchNeighbours(pool, newIndex)
            return
        }

        isLoading = true
        errorMessage = null
        val entry = try {
            source.fetchOne(pool, newIndex)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A failure from a superseded request leaves the newer request's state untouched.
            if (req !== requestID) return
            errorMessage = "诗还在路上，稍后再试一次。"
            isLoading = false
            prefetchNeighbours(pool, newIndex)
            return
        }
        if (req !== requestID) return // 后续点击已胜出
        if (entry != null) {
            entries[key] = entry
            current = entry
            revision += 1
        } else {
            // A null entry keeps the previous current and only sets the message.
            errorMessage = "这一首暂时翻不开，换一首试试。"
        }
        isLoading = false
        prefetchNeighbours(pool, newIndex)
    }

    /** 在后面预取 +1/-1 以便平滑翻卡，尽力而为（失败则忽略）。 */
    private fun prefetchNeighbours(pool: PoetryPool, idx: Int) {
        // With 0 or 1 poems there is no distinct neighbour to fetch.
        if (total <= 1) return
        for (d in intArrayOf(1, -1)) {
            // For example, idx 4 with total 5 gives neighbours 0 and 3.
            val n = ((idx + d) % total + total) % total
            val key = "${pool.id}#$n"
            if (entries[key] != null) continue
            // The fetch is launched in scope and not awaited. Its result only fills the cache and
            // never changes current.
            scope.launch {
                val e = try {
                    source.fetchOne(pool, n)
                } catch (ex: CancellationException) {
                    throw ex
                } catch (_: Exception) {
                    null
                }
                if (e != null) entries[key] = e
            }
        }
    }
}
