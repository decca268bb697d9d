/*
 * Suspending helper that only asks the library to retry loading.
 */
package com.belnorel.app.feature.tools.poetry

/** Retry loading. */
internal suspend fun retryWaiting(library: PoetryAppreciationLibrary) {
    library.retry()
}
