/*
 * Turns the confirmation state into a one-argument function. For each profile it calls
 * requestDeleteProfile with the session and message callback, so it can serve as a remove handler.
 */
package com.belnorel.app.feature.profile

import androidx.compose.runtime.MutableState

import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.AppSession

private class RequestDeleteProfileAction(
    private val session: AppSession,
    private val onActionMessageChange: (String?) -> Unit,
    private val deleteConfirmationProfileState: MutableState<HomeProfile?>,
) : (HomeProfile) -> Unit {
    override operator fun invoke(p1: HomeProfile) {
        deleteConfirmationProfileState.requestDeleteProfile(p1, session, onActionMessageChange)
    }
}
