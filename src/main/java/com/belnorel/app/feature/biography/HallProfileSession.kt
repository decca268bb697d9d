/*
 * Adapts home profiles to the top-bar profile session by wrapping each one as a top-bar profile,
 * ignoring selection, and asking the app session for the text colour.
 */
package com.belnorel.app.feature.biography

import androidx.compose.ui.graphics.Color

import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.AppSession
import com.belnorel.app.shared.TopBarProfile
import com.belnorel.app.shared.TopBarProfileSession

internal class HallProfileSession(
    private val session: AppSession,
    private val homeProfiles: List<HomeProfile>,
) : TopBarProfileSession {
    override val profiles: List<TopBarProfile> =
        homeProfiles.map(::HallTopBarProfile)

    override fun selectProfile(profile: TopBarProfile) = Unit

    override fun environmentTextColor(profile: TopBarProfile): Color {
        // Uses the wrapped home profile directly, else matches by id. With no match, the colour is
        // Unspecified.
        val home = (profile as? HallTopBarProfile)?.profile
            ?: homeProfiles.firstOrNull { it.id == profile.id }
        return if (home != null) session.environmentTextColor(home) else Color.Unspecified
    }
}
