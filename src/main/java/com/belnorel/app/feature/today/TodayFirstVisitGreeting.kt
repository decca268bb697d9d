/*
 * Supplies the fixed bubble lines for the first-visit scene. These are a three-line greeting whose
 * last line names today's phenology term and its hou label, a lamp reply picked per mood level,
 * and the dial and invite prompts. A shared auto-advance interval in seconds is also defined here.
 */
package com.belnorel.app.feature.today

import com.belnorel.app.feature.mindtrace.data.MoodLevel
import com.belnorel.app.feature.today.model.TodayBubbleLine
import com.belnorel.app.feature.today.model.TodayPhenology

/**
 * Static bubble lines for the Today first-visit scene.
 */
internal object TodayFirstVisitGreeting {

    fun lines(phenology: TodayPhenology): List<TodayBubbleLine> = listOf(
        TodayBubbleLine("你来了。"),
        TodayBubbleLine("我是元气，住在这院子里。"),
        TodayBubbleLine(
            "今天是${phenology.termName}${phenology.houLabel}。",
            "先看看四下，再说别的。",
        ),
    )

    /**
     * The when has no else branch, so each MoodLevel value needs its own line here or the
     * expression stops compiling.
     */
    fun lampLine(level: MoodLevel): TodayBubbleLine = when (level) {
        MoodLevel.low -> TodayBubbleLine("灯亮着，我陪你。", "不好过的日子，也算数。")
        MoodLevel.dim -> TodayBubbleLine("灯亮着，慢慢来。", "压着的事，先放一放。")
        MoodLevel.flat -> TodayBubbleLine("灯亮了，愿你安稳。", "平常日子，最是难得。")
        MoodLevel.fair -> TodayBubbleLine("灯亮了，真好。", "这份松快，我替你收着。")
        MoodLevel.bright -> TodayBubbleLine("灯亮了，一起欢喜。", "今天亮堂，我替你记着。")
    }

    val dialLine = TodayBubbleLine("拨一下今天心里的天。", "不用打字，拨一下就好。")

    val inviteLine = TodayBubbleLine("填出生日期，看小传", "那一天的天，我画给你看。")

    const val autoAdvanceSeconds: Double = 4.6
}
