/*
 * Pure helpers the reader uses to pick which pages to fetch, decide when to append the next cursor
 * page, gate the swipe hint and size an answered slide's figure. prefetchRange feeds
 * AskReaderStore.prefetch, mergeMore dedupes appended pages by card id, and slideHeight subtracts
 * the fixed reserves from AskReaderPageMetrics.
 */
package com.belnorel.app.feature.ask

import kotlin.ranges.IntRange

/**
 * 阅读器的纯函数逻辑:预取窗口 / 分页追加规则 / 提示露出计数
 * / 图区高度。
 */
object AskReaderLogic {
    /** 停留时长(毫秒)。 */
    const val dwellMillis: Long = 1200L

    /** 提示已露出次数的存储键。 */
    const val hintKey: String = "ask.reader.swipeHintCount.v1"

    /** 提示最多露出几次(首次起点露出),达阈值自动停。 */
    const val hintLimit: Int = 3

    /** 当前页 ±1 + 再下一页。 */
    fun prefetchRange(index: Int, count: Int): IntRange {
        // An empty deck yields an empty range, so callers iterate nothing; otherwise, for example,
        // index 0 of 5 gives 0..2 and index 4 of 5 gives 3..4.
        if (count <= 0) return IntRange.EMPTY
        return maxOf(index - 1, 0)..minOf(index + 2, count - 1)
    }

    /** 进入阅读时若已加载 < 4 张 → 立刻再拉一页。 */
    fun shouldAppendOnAppear(count: Int): Boolean = count < 4

    /** 当前 index 落在末 3 张 → 拉下一页(游标分页追加)。 */
    fun shouldAppendMore(index: Int, count: Int): Boolean = index >= count - 3

    /** 把 extra 中未出现过的卡追加到末尾;无新增返回 null(上游无更多)。 */
    fun mergeMore(current: List<AskCard>, extra: List<AskCard>): List<AskCard>? {
        val seen = current.map { it.id }.toHashSet()
        val fresh = extra.filter { it.id !in seen }
        // Null also covers a non-empty extra whose cards are all duplicates.
        if (fresh.isEmpty()) return null
        return current + fresh
    }

    /**
     * 当前页之后两张卡的配图路径中,尚未缓存的那些。
     */
    fun upcomingArtPaths(cards: List<AskCard>, index: Int, isCached: (String) -> Boolean): List<String> =
        cards.drop(index + 1).take(2).mapNotNull { it.slide?.artPath }.filter { !isCached(it) }

    /**
     * 已回答页 figure 高度(上限按宽度 360:480 换算,下限 260)。
     */
    fun slideHeight(
        width: Float,
        height: Float,
        top: Float,
        bottom: Float,
    ): Float {
        val reserved = top + AskReaderPageMetrics.closeSpace +
            AskReaderPageMetrics.dotsHeight + AskReaderPageMetrics.openersHeight +
            AskReaderPageMetrics.askBarHeight +
            bottom + 12f
        val fromHeight = height - reserved - 20f /* spacerMin */
        val fromWidth = (width - AskReaderPageMetrics.sideMargin - 28f /* figTrim */) *
            480f / 360f
        // Example: width 400 gives (400−20−28)×480/360 ≈ 469.3, so that wins unless fromHeight is
        // smaller; the result is never below 260 even if fromHeight goes lower.
        return maxOf(minOf(fromHeight, fromWidth), 260f)
    }

    /** 首次起点提示露出:阈值门槛。 */
    fun initialShowsHint(storedCount: Int): Boolean = storedCount < hintLimit
}
