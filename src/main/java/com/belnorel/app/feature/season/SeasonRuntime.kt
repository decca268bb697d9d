/*
 * Holds swappable, process-wide dependencies for the season feature. The fields are volatile so a
 * replacement is seen by other threads. Until install runs, cacheDir uses a temp-directory
 * fallback.
 */
package com.belnorel.app.feature.season

import android.content.Context
import com.belnorel.app.core.analytics.Analytics
import java.io.File
import java.time.Instant

object SeasonRuntime {
    @Volatile var network: SeasonNetwork = CoreSeasonNetwork()
    @Volatile var cacheDir: File = File(System.getProperty("java.io.tmpdir") ?: ".", "lingqi-cache")
    @Volatile var keyValueStore: SeasonKeyValueStore = PreferencesSeasonKeyValueStore()
    @Volatile var clickSink: (String) -> Unit = { name -> Analytics.click(name) }
    @Volatile var now: () -> Instant = Instant::now

    fun install(context: Context) {
        cacheDir = context.applicationContext.cacheDir
    }
}
