/*
 * Picks the opening mood question, using the gentler evening wording whenever MoodClock.isNightAsk
 * holds for the given instant, which defaults to TodayCal.now().
 */
package com.belnorel.app.feature.today

import com.belnorel.app.feature.mindtrace.data.MoodClock
import com.belnorel.app.feature.today.support.TodayCal
import java.time.Instant

/**
 * 心房开场问法：「此刻，心里是什么天？」
 * 夜里换温柔问法「今天这一天，过得怎么样？」。
 */
object TodayMoodAsk {
    fun question(date: Instant = TodayCal.now()): String =
        if (MoodClock.isNightAsk(date)) "今天这一天，过得怎么样？" else "此刻，心里是什么天？"
}
