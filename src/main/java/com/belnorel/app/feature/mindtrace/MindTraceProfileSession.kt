package com.belnorel.app.feature.mindtrace

import androidx.compose.ui.graphics.Color
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.AppSession
import com.belnorel.app.shared.TopBarProfile
import com.belnorel.app.shared.TopBarProfileSession

/**
 * Adapts the host AppSession to the shared top-bar profile contract.
 * Each HomeProfile is wrapped in [profiles], keeping the host's order.
 */
internal class MindTraceProfileSession(
    private val session: AppSession,
    private val homeProfiles: List<HomeProfile>,
) : TopBarProfileSession {

    /**
     * Mapped once at construction, in the host's order.
     */
    override val profiles: List<TopBarProfile> = homeProfiles.map { MindTraceTopBarProfile(it) }

    /**
     * A profile matching neither by type nor by id yields Color.Unspecified.
     */
    override fun environmentTextColor(profile: TopBarProfile): Color =
        // Falls back to looking the profile up by id when it isn't one of ours.
        (profile as? MindTraceTopBarProfile)?.profile?.let(session::environmentTextColor)
            ?: homeProfiles.firstOrNull { it.id == profile.id }?.let(session::environmentTextColor)
            ?: Color.Unspecified

    /**
     * A profile matching neither by type nor by id is ignored without error.
     */
    override fun selectProfile(profile: TopBarProfile) {
        val typed = (profile as? MindTraceTopBarProfile)?.profile
            ?: homeProfiles.firstOrNull { it.id == profile.id }
            ?: return
        session.selectProfile(typed)
    }
}
