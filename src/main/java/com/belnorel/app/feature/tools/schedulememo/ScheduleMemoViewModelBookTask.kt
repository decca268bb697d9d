package com.belnorel.app.feature.tools.schedulememo

import com.belnorel.app.core.session.UserSession

/**
 * Fetches the schedule pick book; failures other than cancellation are
 * returned as a failed [Result].
 */
internal suspend fun ScheduleMemoViewModel.fetchBookTask(
    requestEvent: String,
    requestRange: SchedulePickRange,
    requestPrefer: SchedulePickPrefer,
    session: UserSession
): Result<SchedulePickBook> = try {
    Result.success(
        repository.fetchSchedulePick(
            profile,
            requestEvent,
            requestRange,
            requestPrefer,
            session
        )
    )
} catch (error: Exception) {
    // Cancellation is rethrown rather than wrapped, so a cancelled caller stops instead of
    // treating it as a failed load.
    rethrowCancellation(error)
    Result.failure(error)
}
