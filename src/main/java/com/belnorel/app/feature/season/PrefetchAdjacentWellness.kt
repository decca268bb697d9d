/*
 * Starts one wellness fetch per adjacent date and returns without waiting for any of them.
 */
package com.belnorel.app.feature.season

import com.belnorel.app.core.session.UserSession
import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 相邻日期的 wellness 预取,每个日期单独 launch,不等待结果。 */
internal suspend fun CoroutineScope.prefetchAdjacentWellness(
    adjacentDates: List<Instant>,
    model: SeasonViewModel,
    session: UserSession,
) {
    for (candidate in adjacentDates) {
        // Each job belongs to the receiver scope, so cancelling that scope stops the prefetches.
        launch { model.fetchWellness(candidate, session) }
    }
}
