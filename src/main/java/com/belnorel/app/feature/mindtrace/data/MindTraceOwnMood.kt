package com.belnorel.app.feature.mindtrace.data

/**
 * 我的心情 —— 三档,附展示词。
 */
enum class MindTraceOwnMood(val word: String) {
    happy("好心情"),
    calm("平常心"),
    low("低气压");

    companion object {
        /** 情绪值 → 三档:≥4 好心情 · 3 平常心 · 其余 低气压 */
        fun from(level: Int): MindTraceOwnMood = when {
            level >= 4 -> happy
            // Only exactly 3 is calm. Anything below, including zero or negatives, is low.
            level == 3 -> calm
            else -> low
        }
    }
}
