/*
 * Forwards to the library's own backToToday, suspending until it returns.
 */
package com.belnorel.app.feature.tools.poetry

internal suspend fun backToToday(library: PoetryAppreciationLibrary) {
    library.backToToday()
}
