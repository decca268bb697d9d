package com.belnorel.app.feature.tools.poetry

/** "Switch back to today": return to today and scroll to top. */
internal suspend fun backToTodaySection(library: PoetryAppreciationLibrary, ctx: PaperContext) {
    // Scrolling follows the return to today, so today's content shows from its top.
    library.backToToday(); ctx.onScrollToTop()
}
