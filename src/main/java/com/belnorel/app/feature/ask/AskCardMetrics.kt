/*
 * Estimates card heights from a column width. coverHeight picks the slide ratio, then the cover
 * ratio, then a frame sized to the hook text. estimatedHeight adds a wrapped title block beneath
 * that cover.
 */
package com.belnorel.app.feature.ask

import kotlin.math.ceil

/**
 * 灵感卡片几何度量：估算每张卡片的封面与整体高度。
 */
object AskCardMetrics {
    /**
     * None of these three gaps enter the height estimates below.
     */
    const val columnGap = 5f
    const val cardGap = 6f
    const val sideMargin = 5f

    // 卡片圆角
    const val cornerRadius = 8f

    // 标题字号
    const val titleFontSize = 14f

    // 标题单行行高
    const val titleLineHeight = 20f

    /**
     * 标题区上下内边距与左右内边距。
     */
    const val textTop = 8f
    const val textBottom = 10f
    const val textPadding = 10f

    /**
     * 卡图渲染高度（列宽 width 下）。
     */
    fun coverHeight(card: AskCard, width: Float): Float {
        // A slide takes precedence over a cover, and only cards with neither reach the hook frame.
        card.slide?.let { return roundHalfAwayFromZero(width * it.ratio) } // 竖幅：列宽 × 比例
        card.cover?.let { return roundHalfAwayFromZero(width * card.coverRatio) } // 封面：按封面宽高比
        val lines = maxOf(hookLines(card.hook).size, 1)
        // Example: two hook lines at a 20f font give 2 × 20 × 1.5 + 78 = 138, and the taller of
        // this and width × artRatio is returned.
        val cframe = lines * hookFontSize(card, width) * 1.5f + 78f
        return maxOf(width * card.artRatio, cframe)
    }

    // 按最长一行的字素数算字号，限制在 17–28 之间；无行时按 4 个字计
    fun hookFontSize(card: AskCard, width: Float): Float =
        minOf(
            maxOf(minOf((width - 36f) / maxOf(hookLines(card.hook).maxOfOrNull { it.graphemeLength() } ?: 4, 1), 28f), 17f),
            28f,
        )

    /** 按 '\n' 拆出的非空行 */
    private fun hookLines(hook: String): List<String> =
        hook.split("\n").filter { it.isNotEmpty() }

    /**
     * 单张卡片的估算渲染高度：封面高度 + 标题区高度（最多 3 行，有竖幅时最多 2 行）。
     */
    fun estimatedHeight(card: AskCard, width: Float): Float {
        val units = card.title.graphemeLength()
        val innerW = maxOf(width - textPadding * 2, 60f)
        val unitsPerLine = maxOf(innerW / titleFontSize, 1f)
        // Example: width 180 gives innerW 160, or about 11.4 graphemes per line. A 25-grapheme
        // title therefore needs 3 lines, or 2 if a slide is present.
        val lines = minOf(
            if (card.slide != null) 2 else 3,
            maxOf(1, ceil(units / unitsPerLine).toInt()),
        )
        val title = lines * titleLineHeight + textTop + textBottom
        return coverHeight(card, width) + title
    }
}
