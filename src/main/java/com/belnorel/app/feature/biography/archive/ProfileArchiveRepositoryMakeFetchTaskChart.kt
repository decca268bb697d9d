/*
 * Returns the chart fetch for a profile and session directly, without retry or merging into a
 * shared analysis.
 */
package com.belnorel.app.feature.biography.archive

import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.UserSession

private suspend fun ProfileArchiveRepository.makeFetchTaskChart(
    profile: HomeProfile,
    session: UserSession,
): ProfileArchiveChart {
    return fetchChart(profile, session)
}
