/*
 * Holds the Today page's first guided step: a line, a button title and the action the button
 * triggers. bubbleLines falls back to one TodayBubbleLine built from line and reason when variants
 * is empty.
 */
package com.belnorel.app.feature.today.model

/**
 * 首页 Today 第一步引导。
 */
data class TodayFirstStep(
    val line: String,
    val buttonTitle: String,
    val action: Action,
    /** 可选的副话。 */
    val reason: String? = null,
    /** 空时退化为 [TodayBubbleLine](line, reason)。 */
    val variants: List<TodayBubbleLine> = emptyList(),
) {
    /** 第一步按钮触发的动作。 */
    sealed class Action {
        data object CreateProfile : Action()
        data object ProfileArchive : Action()
        data object Feeling : Action()
        /**
         * Tool carries a HomeToolRoute, so a when over Action needs a route case as well as the
         * three singleton objects.
         */
        data class Tool(val route: HomeToolRoute) : Action()
    }

    /** 渲染用的气泡行集合（variants 空则退化）。 */
    val bubbleLines: List<TodayBubbleLine>
        get() = if (variants.isEmpty()) listOf(TodayBubbleLine(line, reason)) else variants
}
