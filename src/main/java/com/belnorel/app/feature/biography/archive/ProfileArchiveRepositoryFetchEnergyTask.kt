/*
 * Suspends on the repository's remote energy fetch for a profile and session and returns its
 * result unchanged, with no retry.
 */
package com.belnorel.app.feature.biography.archive

import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.UserSession

private suspend fun ProfileArchiveRepository.fetchEnergyTask(
    profile: HomeProfile,
    session: UserSession,
): ProfileArchiveEnergyResult {
    return fetchEnergyRemote(profile, session)
}
