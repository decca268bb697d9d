/*
 * Turns Android trim-memory and low-memory callbacks into clearing of the in-memory image cache
 * and the profile archive cache. onTrimMemory passes the level through shouldRelease first, while
 * onLowMemory always releases. Both paths go through release, which logs once and then runs each
 * injected clearer in its own runCatching. The constructor lambdas default to the shared
 * singletons and can be replaced with other functions.
 */
package com.belnorel.app.core.memory

import android.util.Log
import com.belnorel.app.core.cache.RemoteImageStore
import com.belnorel.app.feature.biography.archive.ProfileArchivePreloadCache

/**
 * 收到系统内存压力时，释放可恢复的图片内存缓存（[RemoteImageStore]）与档案内存缓存
 * （[ProfileArchivePreloadCache]）。这里只清内存缓存，不做其它清理。
 */
internal class AppMemoryTrimmer(
    private val clearImageMemory: () -> Unit = { RemoteImageStore.shared.clearMemory() },
    private val clearProfileArchiveMemory: () -> Unit = { ProfileArchivePreloadCache.shared.clearMemory() },
    private val log: (String) -> Unit = { Log.i(TAG, it) },
) {
    /**
     * 处理 onTrimMemory 回调携带的 trim 级别。
     * @return 是否真的做了释放。
     */
    fun onTrimMemory(level: Int): Boolean {
        // Rejected levels return without logging, e.g. level 20 gives false.
        if (!shouldRelease(level)) return false
        release(reason = "onTrimMemory level=$level")
        return true
    }

    /** 系统的紧急内存压力：无条件释放。 */
    fun onLowMemory() {
        release(reason = "onLowMemory")
    }

    private fun release(reason: String) {
        log("收到内存压力（$reason），释放可恢复的图片与档案内存缓存")
        // 逐项隔离：单项清理抛错不影响其余项。
        runCatching { clearImageMemory() }
        // A throw from the image clearer has already been discarded, so this clearer still runs.
        runCatching { clearProfileArchiveMemory() }
    }

    companion object {
        private const val TAG = "AppMemoryTrimmer"

        // 与 Android 的 ComponentCallbacks2 常量取值一致。
        private const val TRIM_MEMORY_BACKGROUND = 40
        private const val TRIM_MEMORY_UI_HIDDEN = 20
        private const val TRIM_MEMORY_RUNNING_LOW = 10

        /**
         * Android 的 trim 回调是分级的：>=TRIM_MEMORY_BACKGROUND 时释放；
         * TRIM_MEMORY_UI_HIDDEN 不释放；其余 >=TRIM_MEMORY_RUNNING_LOW 的档位释放。
         */
        fun shouldRelease(level: Int): Boolean =
            when {
                // Levels such as 40, 60 or 80 release here.
                level >= TRIM_MEMORY_BACKGROUND -> true
                // This is checked before the else branch because 20 would otherwise pass the >= 10
                // test there; levels below 10, e.g. 5, give false.
                level == TRIM_MEMORY_UI_HIDDEN -> false
                else -> level >= TRIM_MEMORY_RUNNING_LOW
            }
    }
}
