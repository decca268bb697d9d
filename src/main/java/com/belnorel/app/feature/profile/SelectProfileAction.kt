/*
 * Captures the selected profile, the session and the message callback. Each profile it receives
 * goes to selectProfile as the profile argument.
 */
package com.belnorel.app.feature.profile

import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.AppSession

private class SelectProfileAction(
    private val selectedProfile: HomeProfile,
    private val session: AppSession,
    private val onActionMessageChange: (String?) -> Unit,
) : (HomeProfile) -> Unit {
    override operator fun invoke(p1: HomeProfile) {
        selectProfile(
            selectedProfile,
            session,
            onActionMessageChange,
            profile = p1
        )
    }
}
