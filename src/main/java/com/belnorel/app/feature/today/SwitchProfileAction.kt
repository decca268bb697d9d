/*
 * Wraps switchProfile as an (Int) -> Unit so a card can ask for a profile by index. The profiles
 * State is held rather than its list, so each call sees the latest list, while the current profile
 * stays fixed at construction.
 */
package com.belnorel.app.feature.today

import androidx.compose.runtime.State
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.AppSession

private class SwitchProfileAction(
    private val session: AppSession,
    private val profiles: State<List<HomeProfile>>,
    private val profile: HomeProfile,
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        switchProfile(
            session = session,
            profiles = profiles,
            profile = profile,
            index = index,
        )
    }
}

/** The biography card's "next profile" callback. */
internal fun profileSwitchHandler(session: AppSession, profiles: State<List<HomeProfile>>, profile: HomeProfile): (Int) -> Unit =
    SwitchProfileAction(session, profiles, profile)
