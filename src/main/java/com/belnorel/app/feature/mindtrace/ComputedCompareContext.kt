/*
 * Turns per-day mood scores into a ComputedCompareContext. make calls pickMood for the dominant
 * mood, then derives the recorded-day count and the trend from the same dayKeys order, using only
 * its arguments.
 */
package com.belnorel.app.feature.mindtrace

import com.belnorel.app.feature.mindtrace.data.MindTraceCompareContext
import com.belnorel.app.feature.mindtrace.data.MindTraceOwnMood

/**
 * 把 own(逐日 mood 记录) + topCause 算成 compare 的纯输入。纯函数:
 * ownMood=dayKeys 中记录最多的 mood(同数取最近一天);trend=dayKeys 前半 vs 后半记录均值的差。
 */
class ComputedCompareContext(
    override val recordedDays: Int,
    override val ownMood: MindTraceOwnMood,
    override val trend: Int,
    override val topCause: String?,
) : MindTraceCompareContext {
    companion object {
        /**
         * Days missing from moodByDay are skipped, and a repeated key counts twice. With no
         * recorded day at all, calm is returned.
         */
        fun pickMood(moodByDay: Map<String, Int>, dayKeys: List<String>): MindTraceOwnMood {
            val counts = HashMap<MindTraceOwnMood, Int>()
            val lastDay = HashMap<MindTraceOwnMood, String>()
            for (dk in dayKeys) {
                val value = moodByDay[dk] ?: continue
                val mood = MindTraceOwnMood.from(value)
                counts[mood] = (counts[mood] ?: 0) + 1
                if ((lastDay[mood] ?: "") < dk) lastDay[mood] = dk
            }
            // The highest count wins; on a tie, the mood whose latest day key sorts greater as a
            // string wins.
            return counts
                .maxWithOrNull(compareBy<Map.Entry<MindTraceOwnMood, Int>> { it.value }.thenBy({ lastDay[it.key] ?: "" }))
                ?.key
                ?: MindTraceOwnMood.calm
        }

        fun make(
            own: Map<String, Int>,
            dayKeys: List<String>,
            topCause: String?,
        ): ComputedCompareContext {
            val mood = pickMood(own, dayKeys)
            val scores = dayKeys.map { own[it] }
            val recordedDays = scores.count { it != null }
            // 按 dayKeys 对半切分，再各自只取有记录的天
            val half = scores.size / 2
            // With an odd number of keys the middle day joins the second half, so 7 keys split
            // into 3 and 4.
            val firstHalf = scores.take(half).filterNotNull()
            val secondHalf = scores.takeLast(scores.size - half).filterNotNull()
            // Each half needs at least two recorded days, or trend stays 0. Averages of 2.5 then
            // 3.5 give a diff of 1.0 and a trend of 1, while a gap of 0.5 stays 0.
            val trend = if (firstHalf.count() < 2 || secondHalf.count() < 2) {
                0
            } else {
                val diff = (secondHalf.sum().toDouble() / secondHalf.size) -
                    (firstHalf.sum().toDouble() / firstHalf.size)
                when {
                    diff >= 0.7 -> 1
                    diff <= -0.7 -> -1
                    else -> 0
                }
            }
            return ComputedCompareContext(recordedDays, mood, trend, topCause)
        }
    }
}
