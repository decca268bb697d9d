/*
 * Picks a narrower wrap width so wrapped text does not end with a very short last line. pickWidth
 * asks the caller's measure callback for a Shape at each trial width, and shapeOf builds that
 * Shape from a Compose layout result.
 */
package com.belnorel.app.feature.ask.chat

import androidx.compose.ui.text.TextLayoutResult

internal object AskWrapBalance {

    /** 文本布局的特征:总行数 + 末行字母/数字字符数。 */
    class Shape(
        val lineCount: Int,
        val lastLineChars: Int,
    )


    const val MIN_LAST_LINE = 4
    const val MIN_WIDTH_RATIO = 0.60f
    const val MAX_STEPS = 8


    /**
     * 已知自然折行宽度 [maxWidth] + 步长 [stepPx],返回平衡后实际使用的收束宽度
     * (== maxWidth 表示无需收束 / 已平衡)。
     *
     * - <2 行:无可平衡。
     * - 末行字符 ≥ [MIN_LAST_LINE]:已平衡。
     * - 否则按 [stepPx] 向更窄逐级试(至多 [MAX_STEPS] 步),取第一个能让末行达标且行数不增的宽度。
     * - 跌破 [MIN_WIDTH_RATIO] 或行数要涨:回原宽。
     */
    fun pickWidth(maxWidth: Int, stepPx: Int, measure: (Int) -> Shape): Int {
        // Non-positive inputs are returned unchanged without calling measure.
        if (maxWidth <= 0 || stepPx <= 0) return maxWidth
        val natural = measure(maxWidth)
        if (natural.lineCount < 2) return maxWidth
        if (natural.lastLineChars >= MIN_LAST_LINE) return maxWidth
        // measure runs at most nine times: once at the natural width plus up to eight candidates.
        for (i in 1..MAX_STEPS) {
            // With maxWidth 300 and stepPx 8 the candidates are 292, 284 … 236, and all stay above
            // the 180px floor.
            val candidate = maxWidth - i * stepPx
            if (candidate < (maxWidth * MIN_WIDTH_RATIO)) return maxWidth
            val m = measure(candidate)
            // Narrowing that adds a line is rejected, and the loop stops at once instead of trying
            // narrower widths.
            if (m.lineCount > natural.lineCount) return maxWidth
            if (m.lastLineChars >= MIN_LAST_LINE) return candidate
        }
        return maxWidth
    }


    fun shapeOf(result: TextLayoutResult): Shape {
        val last = result.lineCount - 1
        val text = result.layoutInput.text.text
        val lastStart = result.getLineStart(last)
        val lastEnd = result.getLineEnd(last).coerceAtMost(text.length)
        var lastLetDig = 0
        if (lastEnd > lastStart) {
            // Only letters and digits count, so spaces and punctuation on the last line do not
            // make it count as balanced.
            lastLetDig = text.substring(lastStart, lastEnd).count { it.isLetterOrDigit() }
        }
        return Shape(result.lineCount, lastLetDig)
    }


}
