/*
 * Loads the biography view model for a profile.
 */
package com.belnorel.app.feature.biography

import androidx.compose.runtime.State

import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.UserSession

internal suspend fun loadSceneProfile(
    viewModel: BiographyViewModel,
    profile: HomeProfile,
    userSession: State<UserSession>,
) {
    // The session is read once here, at call time.
    val session = userSession.value
    viewModel.load(profile, session)
}
