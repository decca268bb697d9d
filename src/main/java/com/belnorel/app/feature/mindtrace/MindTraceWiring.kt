package com.belnorel.app.feature.mindtrace

import com.belnorel.app.core.AppContainer
import com.belnorel.app.feature.mindtrace.data.MoodJournalStore
import com.belnorel.app.feature.today.reference.TodayReferenceDayBookStore

/**
 * One-time runtime bootstrap for MindTrace, called from [com.belnorel.app.core.AppContainer].
 *
 * Installs the mood journal and day book stores and wires the session hook adapters.
 */
internal object MindTraceWiring {
    fun install(container: AppContainer) {
        // Stores are installed before the hook adapters, because MoodJournalStoringAdapter
        // defaults to MoodJournalStore.shared.
        val application = container.application

        // The day book remote reads the live user session on each request.
        MoodJournalStore.install(application.filesDir)
        // The remote is built inside a lambda handed to the store, not at this point.
        TodayReferenceDayBookStore.install(application.cacheDir) {
            CoreDayBookRemote(container.networkClient) { container.appSession.userSession.value }
        }

        // Session hooks reach the MindTrace stores only through these adapters.
        container.appSessionHooks.moodJournalStore = MoodJournalStoringAdapter()
        container.appSessionHooks.lightInteractionStore = LightInteractionStoringAdapter()
    }
}
