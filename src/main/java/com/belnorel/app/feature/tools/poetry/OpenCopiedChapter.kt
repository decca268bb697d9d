package com.belnorel.app.feature.tools.poetry

/** Open the copied chapter and scroll to top. */
internal suspend fun openCopiedChapter(ctx: PaperContext, chapter: Int) {
    ctx.library.openChapter(chapter)
    // Scrolling runs only after openChapter returns, so the new chapter starts at its top.
    ctx.onScrollToTop()
}
