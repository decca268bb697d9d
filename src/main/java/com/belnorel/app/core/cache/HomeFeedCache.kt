/*
 * Keeps one JSON record of home feed content in a file under an installed root directory and reads
 * it back. A save builds a timestamped Record on the caller's thread, then encodes and writes it
 * on a single-thread dispatcher. Loads, clears and the test wait use that same thread, so these
 * run one at a time in submission order. Until install sets the root, loads return null and saves
 * and clears do nothing. Encode, read, write and decode failures are swallowed, and a failed load
 * returns null.
 */
package com.belnorel.app.core.cache

import java.io.File
import java.time.LocalDate
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

/**
 * 首页和问道 Feed 的“本地优先”缓存.
 *
 * 上次保存的内容会一直保留, 直到被新的内容替换, 让冷启动可以重新渲染最后一个已知的列表.
 *
 * 设计注释:
 *  - 后台持久化队列在单线程 IO 上串行化写入, 所以两次快速的保存不可能交错并在磁盘上损坏文件.
 *  - 真实存储是 `File`, 通过 [install] 安装根目录.
 */
object HomeFeedCache {

    /** 写入缓存记录的问道书目算法版本. */
    const val currentWenDaoAlgorithmVersion: Int = 6

    // 缓存文件名.
    private const val wendaoFileName = "wendao-home-content.json"

    /** 缓存文件信封. */
    @Serializable
    data class Record(
        val savedAt: Long,
        val dayKey: String? = null,
        val algorithmVersion: Int? = null,
        val content: JsonElement,
        val dailyFeaturedEpisodes: JsonElement? = null,
        val recommendationSource: JsonElement? = null,
        val recommendationDeck: JsonElement? = null,
    )

    /**
     * Decoding skips keys that Record lacks; with explicitNulls off, null optional fields are left
     * out of the file and decode back to their null defaults.
     */
    private val json: Json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
        encodeDefaults = true
    }

    /**
     * Volatile so that a root set by install on another thread is seen by the IO thread.
     */
    @Volatile private var baseDirectory: File? = null

    /**
     * A single daemon thread keeps writes from overlapping and does not keep the JVM alive.
     */
    private val ioDispatcher =
        Executors.newSingleThreadExecutor { runnable ->
            Thread(runnable, "com.belnorel.youlu.home-feed-cache").apply { isDaemon = true }
        }.asCoroutineDispatcher()

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later saves still run.
     */
    private val ioScope = CoroutineScope(SupervisorJob() + ioDispatcher)

    /** 安装缓存根目录. */
    fun install(cacheDir: File) {
        this.baseDirectory = cacheDir
    }

    // ======================= 问道 =======================

    suspend fun loadWenDaoContent(): JsonElement? = loadWenDaoRecord()?.content

    /**
     * The read is queued on the write thread, so it runs after any save already queued.
     */
    suspend fun loadWenDaoRecord(): Record? = withContext(ioDispatcher) {
        loadRecord()
    }

    fun saveWenDaoContent(
        content: JsonElement,
        dailyFeaturedEpisodes: JsonElement? = null,
        recommendationSource: JsonElement? = null,
        recommendationDeck: JsonElement? = null,
    ) {
        // The record is built before the launch, so savedAt and dayKey reflect the call time, not
        // the time of the write.
        val record =
            Record(
                savedAt = System.currentTimeMillis(),
                dayKey = currentDayKey(),
                algorithmVersion = currentWenDaoAlgorithmVersion,
                content = content,
                dailyFeaturedEpisodes = dailyFeaturedEpisodes,
                recommendationSource = recommendationSource,
                recommendationDeck = recommendationDeck,
            )
        // 在后台串行化; 调用者快速返回.
        ioScope.launch {
            val payload =
                try {
                    json.encodeToString(Record.serializer(), record)
                } catch (_: Exception) {
                    return@launch
                }
            val file = cacheFile() ?: return@launch
            try {
                file.parentFile?.mkdirs()
                // A reader never sees a half-written cache file; if the rename fails, the old file
                // is deleted and the rename is tried once more.
                val tmp = File(file.parentFile, "$wendaoFileName.tmp")
                tmp.writeText(payload)
                if (!tmp.renameTo(file)) {
                    file.delete()
                    tmp.renameTo(file)
                }
            } catch (_: Exception) { /* best-effort */ }
        }
    }

    /**
     * Queued behind earlier saves, so it removes the file they wrote.
     */
    fun clearWenDaoContent() {
        ioScope.launch {
            cacheFile()?.delete()
        }
    }

    /** 测试助手: 等待任何挂起的后台写入刷新. */
    suspend fun awaitIdleForTest() = withContext(ioDispatcher) {}

    // ======================= Helpers =======================

    fun currentDayKey(date: LocalDate = LocalDate.now()): String =
        String.format(java.util.Locale.ROOT, "%04d-%02d-%02d", date.year, date.monthValue, date.dayOfMonth)

    /** 内部: 同步读取 (在 [ioDispatcher] 上调用的助手). */
    internal fun loadRecord(): Record? {
        // Returns null when there is no root, no file or no valid JSON.
        val file = cacheFile() ?: return null
        return try {
            val text = file.readText()
            json.decodeFromString(Record.serializer(), text)
        } catch (_: Exception) {
            null
        }
    }

    internal fun cacheFile(): File? {
        val root = baseDirectory ?: return null
        // The path resolves to root/HomeFeed/wendao-home-content.json.
        return File(File(root, "HomeFeed"), wendaoFileName)
    }
}
