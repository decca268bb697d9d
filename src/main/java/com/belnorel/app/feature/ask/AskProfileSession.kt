/*
 * Adapts a list of home profiles to the top bar. Each HomeProfile is wrapped in an AskProfile, and
 * for color and selection a TopBarProfile is mapped back to its HomeProfile before the call is
 * delegated to AppSession. An unmatched profile gives Color.Unspecified and is not selected.
 */
package com.belnorel.app.feature.ask

import androidx.compose.ui.graphics.Color

import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.AppSession
import com.belnorel.app.shared.TopBarProfile
import com.belnorel.app.shared.TopBarProfileSession

/** Adapts the home profiles to a [TopBarProfileSession]. */
class AskProfileSession(
    private val session: AppSession,
    homeProfiles: List<HomeProfile>,
) : TopBarProfileSession {
    private val homeProfiles = homeProfiles
    /**
     * The list is mapped once, when the object is constructed.
     */
    override val profiles: List<TopBarProfile> = homeProfiles.map { AskProfile(it) }

    override fun environmentTextColor(profile: TopBarProfile): Color {
        // Other TopBarProfile types are matched by id, and the first match wins if ids repeat.
        val home = (profile as? AskProfile)?.profile
            ?: homeProfiles.firstOrNull { it.id == profile.id }
            ?: return Color.Unspecified
        return session.environmentTextColor(home)
    }

    override fun selectProfile(profile: TopBarProfile) {
        val home = (profile as? AskProfile)?.profile
            ?: homeProfiles.firstOrNull { it.id == profile.id }
            ?: return
        session.selectProfile(home)
    }
}
