/*
 * Holds two lazily built OkHttp clients, one for ordinary requests and one for images. Each has
 * its own dispatcher, so image downloads allow three concurrent requests per host and ordinary
 * calls allow six.
 */
package com.belnorel.app.core.network

import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.Dispatcher
import okhttp3.OkHttpClient

/** 共享 OkHttpClient：正常请求、图片下载各一份。 */
object AppURLSession {
    /** HTTP 层磁盘缓存目录；须在首次访问 shared 之前安装才会生效。 */
    @Volatile private var cacheDirectory: File? = null

    fun installCacheDirectory(directory: File) { cacheDirectory = directory }

    val shared: OkHttpClient by lazy {
        val dispatcher = Dispatcher().apply { maxRequestsPerHost = 6 }
        val builder = OkHttpClient.Builder()
            .dispatcher(dispatcher)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .callTimeout(240, TimeUnit.SECONDS)
        // The disk cache is capped at 256 × 1024 × 1024 = 268,435,456 bytes in an http subfolder;
        // with no directory installed, the client has no cache.
        cacheDirectory?.let { builder.cache(Cache(File(it, "http"), 256L * 1024 * 1024)) }
        builder.build()
    }

    /**
     * Uses shorter timeouts than shared, caps a whole call at 60 seconds, and has no disk cache.
     */
    val images: OkHttpClient by lazy {
        val dispatcher = Dispatcher().apply { maxRequestsPerHost = 3 }
        OkHttpClient.Builder()
            .dispatcher(dispatcher)
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .callTimeout(60, TimeUnit.SECONDS)
            .build()
    }
}
