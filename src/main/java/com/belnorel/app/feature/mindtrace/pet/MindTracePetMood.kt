/*
 * Sorts an integer mood level into one of three moods, each with a Chinese label.
 */
package com.belnorel.app.feature.mindtrace.pet

/// 心情。
enum class MindTracePetMood {
    happy, calm, low;

    val word: String get() = when (this) {
        happy -> "好心情"
        calm -> "平常心"
        low -> "低气压"
    }

    companion object {
        val allCases: List<MindTracePetMood> get() = entries
        /**
         * Level 5 gives happy, 3 gives calm, and 2 or below gives low.
         */
        fun from(level: Int): MindTracePetMood = when {
            level >= 4 -> happy
            level == 3 -> calm
            else -> low
        }
    }
}
