package com.belnorel.app.feature.biography

import androidx.compose.runtime.State

import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.UserSession

import kotlinx.coroutines.CoroutineScope

/** Loads the biography for the profile with the current user session. */
internal class BiographyLoader(
    private val viewModel: BiographyViewModel,
    private val profile: HomeProfile,
    private val userSession: State<UserSession?>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // The session is read once, at call time. A later session change doesn't trigger another
        // load here.
        viewModel.load(profile, userSession.value)
    }
}
