/*
 * Fetches the chart with optional retry, merges it into the shared analysis and reports the new
 * snapshot to the optional listener.
 */
package com.belnorel.app.feature.biography.archive

import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.UserSession

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

private suspend fun ProfileArchiveRepository.fetchRuleAnalysisChart(
    scope: CoroutineScope,
    mutex: Mutex,
    profile: HomeProfile,
    session: UserSession,
    result: Ref.ObjectRef<ProfileArchiveAnalysis>,
    onPartial: ((ProfileArchiveAnalysis) -> Unit)?,
) {
    val chart = fetchWithRetryOptional {
        fetchChart(profile, session)
    }
    // The lock makes the read-copy-write step atomic, so a sibling task writing another field
    // cannot overwrite this chart with a stale copy.
    mutex.withLock {
        result.element = result.element.copy(chart = chart)
        onPartial?.invoke(result.element)
    }
}
