package com.belnorel.app.feature.tools.poetry

/** Step forward by one and scroll to top. */
internal suspend fun stepMoreSheet(ctx: PaperContext) {
    ctx.library.step(+1)
    // Scrolling follows the step, so the next sheet is shown from its top.
    ctx.onScrollToTop()
}
