/*
 * Builds the Ask tab's screen. AskTabView collects the session's profile list, wraps it with the
 * session in an AskProfileSession for the top-bar switcher, and hands everything to AskTabHost,
 * passing displayModePreviewToken on as the tab index. AskTabHost waits to compose the page until
 * the tab is first selected. It owns the picker's open flag, which the page's tap callback and the
 * switcher overlay share, and it clears that flag when the tab is deselected or the profile id
 * changes.
 */
package com.belnorel.app.feature.ask

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import com.belnorel.app.core.LocalAppSession
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.AppSession
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.shared.TopBarProfileSession
import com.belnorel.app.shared.TopBarProfileSwitcherOverlay

@Composable
fun AskTabView(
    profile: HomeProfile,
    isVisible: Boolean,
    displayModePreviewToken: Int,
    onCreateProfile: () -> Unit,
    modifier: Modifier = Modifier,
    session: AppSession = LocalAppSession.current,
) {
    val profiles by session.profiles.collectAsState()
    // Keyed on both session and the collected list, so a new AskProfileSession is made whenever
    // the profile list emits a value that is not equal to the last one.
    val profileSession = remember(session, profiles) { AskProfileSession(session, profiles) }

    AskTabHost(
        profile = profile,
        isTabSelected = isVisible,
        tabIndex = displayModePreviewToken,
        onCreateProfile = onCreateProfile,
        modifier = modifier,
        session = session,
        topBarSession = profileSession,
    )
}

@Composable
fun AskTabHost(
    profile: HomeProfile,
    isTabSelected: Boolean,
    tabIndex: Int,
    onCreateProfile: () -> Unit,
    modifier: Modifier = Modifier,
    session: AppSession = LocalAppSession.current,
    topBarSession: TopBarProfileSession? = null,
    model: AskFeedModel? = null,
    keepAlive: Boolean = true,
    flow: AskFlow? = null,
) {
    // Seeded from the first selection state and only ever set to true, so the page composes lazily
    // on first selection and then stays composed after the tab is left.
    var hasBeenShown by remember { mutableStateOf(isTabSelected) }
    var isProfilePickerPresented by remember { mutableStateOf(false) }

    LaunchedEffect(isTabSelected) {
        if (isTabSelected) hasBeenShown = true
        // Closes the picker when the tab is hidden so it does not show up already open on return.
        if (!isTabSelected && isProfilePickerPresented) isProfilePickerPresented = false
    }

    // Keyed on the id, not the whole profile, so only a switch to another profile closes the
    // picker.
    LaunchedEffect(profile.id) {
        isProfilePickerPresented = false
    }

    val askProfile = remember(profile) { AskProfile(profile) }
    Box(modifier = modifier.fillMaxSize().background(BiographyStyle.paperDeep)) {
        if (hasBeenShown) {
            // Both branches differ only in feedModel; when it is null, the call omits it and
            // AskTabPage uses its own default.
            if (model != null) {
                AskTabPage(
                    profile = profile,
                    isTabSelected = isTabSelected,
                    tabIndex = tabIndex,
                    isProfilePickerPresented = isProfilePickerPresented,
                    onTapProfilePicker = { isProfilePickerPresented = !isProfilePickerPresented },
                    onCreateProfile = onCreateProfile,
                    session = session,
                    feedModel = model,
                    keepAlive = keepAlive,
                    flow = flow,
                )
            } else {
                AskTabPage(
                    profile = profile,
                    isTabSelected = isTabSelected,
                    tabIndex = tabIndex,
                    isProfilePickerPresented = isProfilePickerPresented,
                    onTapProfilePicker = { isProfilePickerPresented = !isProfilePickerPresented },
                    onCreateProfile = onCreateProfile,
                    session = session,
                    keepAlive = keepAlive,
                    flow = flow,
                )
            }
            // Drawn after the page with zIndex 2 so it sits above the page in the Box; a create
            // request closes the picker before calling onCreateProfile.
            TopBarProfileSwitcherOverlay(
                presented = isProfilePickerPresented,
                onPresentedChange = { isProfilePickerPresented = it },
                selectedProfile = askProfile,
                onRequestCreateProfile = {
                    isProfilePickerPresented = false
                    onCreateProfile()
                },
                modifier = Modifier.zIndex(2f),
                session = topBarSession,
            )
        }
    }
}
