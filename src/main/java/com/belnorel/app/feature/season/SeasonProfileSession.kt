/*
 * Presents a fixed list of home profiles as top-bar profiles, and sends colour lookups and
 * selections back to AppSession with the matching HomeProfile.
 */
package com.belnorel.app.feature.season

import androidx.compose.ui.graphics.Color
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.AppSession
import com.belnorel.app.shared.TopBarProfile
import com.belnorel.app.shared.TopBarProfileSession

// 四季页只适配顶栏档案形状；环境文字颜色和选中档案仍交给 AppSession。
class SeasonProfileSession(
    private val session: AppSession,
    private val homeProfiles: List<HomeProfile>,
) : TopBarProfileSession {
    /**
     * Mapped once at construction; the same wrapper objects are returned on every read.
     */
    override val profiles: List<TopBarProfile> = homeProfiles.map(::SeasonTopBarProfile)

    override fun environmentTextColor(profile: TopBarProfile): Color {
        // The wrapped profile is used directly when there is one, otherwise the profile is matched
        // by id; if nothing matches, the result is Color.Unspecified.
        val source = (profile as? SeasonTopBarProfile)?.profile
            ?: homeProfiles.firstOrNull { it.id == profile.id }
            ?: return Color.Unspecified
        return session.environmentTextColor(source)
    }

    /**
     * A profile with no match is silently ignored.
     */
    override fun selectProfile(profile: TopBarProfile) {
        (profile as? SeasonTopBarProfile)?.profile?.let(session::selectProfile)
            ?: homeProfiles.firstOrNull { it.id == profile.id }?.let(session::selectProfile)
    }
}
