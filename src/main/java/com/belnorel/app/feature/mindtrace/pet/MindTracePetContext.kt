package com.belnorel.app.feature.mindtrace.pet

import com.belnorel.app.feature.today.model.TodayDaypart

data class MindTracePetContext(
    var kind: MindTracePetKind = MindTracePetKind.dog,
    /** The mood the pet's auto-pick uses: the user's explicit mood, with the passive inference
     *  filling the days that have none. */
    var mood: MindTracePetMood = MindTracePetMood.calm,
    /** The user's explicit mood pattern ONLY (no inference). */
    var ownMood: MindTracePetMood = MindTracePetMood.calm,
    var recordedDays: Int = 0,
    var topCount: Int = 0,
    var hasMoodData: Boolean = false,
    /** Today's explicit mood value (null = not set). */
    var todayLevel: Int? = null,
    var trend: Int = 0,
    var daypart: TodayDaypart = TodayDaypart.Day,
    var topCause: String? = null,
    var daysSinceLast: Int? = null,
    var todayActionDo: String? = null,
    var todayActionDone: Boolean = false,
    var todayWeatherWord: String? = null,
    /** True when showing sample data rather than the user's own. */
    var isSample: Boolean = false,
) {
    val autoMood: MindTracePetMood
        get() = mood

    val ownKind: MindTracePetKind
        get() = kind

    companion object {
        /**
         * Derive the pet context from the history window. [moodByDay] holds the explicit moods,
         * [inferredByDay] the inferred ones; [dayKeys] orders the days, and [todayKey] picks
         * today's explicit mood.
         */
        fun make(
            moodByDay: Map<String, Int>,
            inferredByDay: Map<String, Int>,
            dayKeys: List<String>,
            todayKey: String,
            daypart: TodayDaypart,
            topCause: String?,
            forced: MindTracePetKind?,
        ): MindTracePetContext {
            // Mood overlay stays explicit-first: explicit wins, inference only where absent.
            val resolved = HashMap(inferredByDay).apply { putAll(moodByDay) }
            val autoMood = MindTracePet.pickMood(resolved, dayKeys)
            val ownMood = MindTracePet.pickMood(moodByDay, dayKeys)
            val kind = forced ?: MindTracePetKind.dog

            val todayLevel = moodByDay[todayKey]

            // Distribution of the resolved moods + the dominant resolved-mood's count.
            val counts = HashMap<MindTracePetMood, Int>()
            // Days in the maps but absent from dayKeys are left out of every count.
            val series = dayKeys.map { key ->
                val own = moodByDay[key]
                val resolvedMood = resolved[key]
                if (resolvedMood != null) {
                    val mood = MindTracePetMood.from(resolvedMood)
                    counts[mood] = (counts[mood] ?: 0) + 1
                }
                // The series keeps explicit values only, so inferred moods never affect
                // recordedDays, trend or daysSinceLast.
                own
            }
            // Inferred moods do count here, so this can be true while recordedDays is 0.
            val hasMoodData = counts.isNotEmpty()
            val recordedDays = series.count { it != null }
            val topCount = counts[autoMood] ?: 0

            // Trend from explicit values only: the later half's average against the earlier half's.
            val half = series.size / 2
            val firstHalf = series.take(half).filterNotNull()
            // For an odd number of days the middle day falls in the later half: with 7 keys, half
            // is 3, so days 0–2 are compared against days 3–6.
            val secondHalf = series.takeLast(series.size - half).filterNotNull()
            var trend = 0
            // Each half needs at least two explicit moods, otherwise trend stays 0.
            if (firstHalf.size >= 2 && secondHalf.size >= 2) {
                val first = firstHalf.sum().toDouble() / firstHalf.size
                val second = secondHalf.sum().toDouble() / secondHalf.size
                trend = when {
                    // Averages of 2.0 then 3.0 differ by 1.0, giving 1; a gap under 0.7 either way
                    // counts as flat.
                    second - first >= 0.7 -> 1
                    second - first <= -0.7 -> -1
                    else -> 0
                }
            }

            val lastIndex = series.indexOfLast { it != null }
            // Counts days after the last explicit mood in dayKeys order: 7 keys with the last mood
            // at index 4 gives 2, and a mood on the final key gives 0.
            val daysSinceLast = if (lastIndex >= 0) series.size - 1 - lastIndex else null

            return MindTracePetContext(
                mood = autoMood,
                ownMood = ownMood,
                trend = trend,
                kind = kind,
                daypart = daypart,
                topCause = topCause,
                daysSinceLast = daysSinceLast,
                hasMoodData = hasMoodData,
                recordedDays = recordedDays,
                topCount = topCount,
                todayLevel = todayLevel,
            )
        }
    }
}
