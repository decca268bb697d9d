package com.belnorel.app.feature.tools.poetry

/**
 * Pick a pool, close the sheet, and scroll to top.
 */
internal suspend fun selectPoolAndClose(library: PoetryAppreciationLibrary, pool: PoetryPool, onClosePools: () -> Unit, ctx: PaperContext) {
    // The pool is selected before the sheet closes and the view scrolls to top.
    library.select(pool); onClosePools(); ctx.onScrollToTop()
}
