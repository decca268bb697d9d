/*
 * Application subclass that builds the AppContainer, installs shared stores, an analytics sink and
 * feature wirings, then starts the container; memory-pressure callbacks are handed to
 * AppMemoryTrimmer.
 */
package com.belnorel.app

import android.app.Application
import com.belnorel.app.core.AppContainer
import com.belnorel.app.core.memory.AppMemoryTrimmer
import com.belnorel.app.feature.biography.BiographyWiring
import com.belnorel.app.feature.mindtrace.MindTraceWiring
import com.belnorel.app.feature.season.SeasonRuntime
import com.belnorel.app.root.ScheduleMemoWiring
import com.belnorel.app.root.SharedAnalyticsAdapter
import com.belnorel.app.shared.SharedAnalytics
import com.belnorel.app.shared.SharedKeyValueStores

class LingqiApplication : Application() {
    /**
     * Assigned only in onCreate, so reading it earlier throws
     * UninitializedPropertyAccessException; the private setter keeps other code from replacing it.
     */
    lateinit var container: AppContainer
        private set

    private val memoryTrimmer = AppMemoryTrimmer()

    override fun onCreate() {
        super.onCreate()
        container = AppContainer(this)
        SharedKeyValueStores.install()
        SharedAnalytics.setSink(SharedAnalyticsAdapter)
        SeasonRuntime.install(this)
        BiographyWiring.install(this)
        // Must come after the container is assigned, since this wiring takes the container rather
        // than the Application.
        MindTraceWiring.install(container)
        ScheduleMemoWiring.install(this)
        // Started last, once every install call above has run.
        container.start()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        memoryTrimmer.onTrimMemory(level)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        memoryTrimmer.onLowMemory()
    }
}
