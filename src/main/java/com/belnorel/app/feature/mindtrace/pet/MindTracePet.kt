/*
 * Tallies the moods of the listed days in one pass, keeping each mood's count and its greatest day
 * key.
 */
package com.belnorel.app.feature.mindtrace.pet

/** 纯逻辑：取给定日期中出现次数最多的心情，次数相同时取最近一天出现的心情；无数据时为 calm。 */
object MindTracePet {
    fun pickMood(moodByDay: Map<String, Int>, dayKeys: List<String>): MindTracePetMood {
        val count = mutableMapOf<MindTracePetMood, Int>()
        val latest = HashMap<MindTracePetMood, String>()
        for (k in dayKeys) {
            val v = moodByDay[k] ?: continue
            val m = MindTracePetMood.from(v)
            count[m] = (count[m] ?: 0) + 1
            // Recency is string order of the keys; days absent from the map add nothing.
            if ((latest[m] ?: "") < k) latest[m] = k
        }
        if (count.isEmpty()) return MindTracePetMood.calm
        return count.entries.maxWithOrNull { a, b ->
            if (a.value != b.value) a.value.compareTo(b.value)
            else (latest[a.key] ?: "").compareTo(latest[b.key] ?: "")
        }!!.key
    }
}
