/*
 * Builds the Season tab from the app session and hands it to a host that manages the tab's profile
 * picker. SeasonTabView collects the user session, the profile list and the account-deletion flag
 * from AppSession as Compose state, and builds a reconnect action only while no user session
 * exists. SeasonTabHost holds the picker's open state, which the page's top-bar chip and the
 * switcher overlay both read and change. The page is composed only after the tab is first
 * selected, and the overlay is layered above it.
 */
package com.belnorel.app.feature.season

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex

import com.belnorel.app.core.LocalAppSession
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.AppSession
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.shared.TopBarProfileChip
import com.belnorel.app.shared.TopBarProfileSession
import com.belnorel.app.shared.TopBarProfileSwitcherOverlay

import java.time.Instant

import kotlinx.coroutines.launch

@Composable
fun SeasonTabView(
    viewModel: SeasonViewModel,
    profile: HomeProfile,
    isVisible: Boolean,
    onOpenAlmanac: (Instant) -> Unit,
    onOpenScheduleMemo: (ScheduleMemoEntryContext) -> Unit,
    onOpenSeasonLifestyle: () -> Unit,
    onOpenSeasonScheduleMemo: () -> Unit,
    onCreateProfile: () -> Unit,
    modifier: Modifier = Modifier,
    session: AppSession = LocalAppSession.current
) {
    // Each collectAsState recomposes this function when its flow emits, so the reconnect action
    // and the host always see the latest session, profiles and deletion flag.
    val currentSession by session.userSession.collectAsState()
    val profiles by session.profiles.collectAsState()
    val isAwaitingContinuation by session.isAwaitingContinuationAfterAccountDeletion.collectAsState()
    val scope = rememberCoroutineScope()
    // Offer a reconnect action only while there is no user session.
    val reconnect = remember(session, currentSession, isAwaitingContinuation) {
        if (currentSession != null) {
            null
        } else {
            SeasonReconnect(
                isAwaitingContinuation,
                {
                    // The click reads the flag's live value instead of the captured
                    // isAwaitingContinuation, so the branch chosen matches the session state at
                    // the moment of the tap.
                    scope.launch {
                        if (session.isAwaitingContinuationAfterAccountDeletion.value) {
                            session.continueAfterAccountDeletion(true)
                        } else {
                            session.retryAnonymousSession(true)
                        }
                    }
                }
            )
        }
    }

    // The top-bar session is remembered on both session and profiles, so a new profile list yields
    // a fresh SeasonProfileSession for the overlay.
    SeasonTabHost(
        seasonViewModel = viewModel,
        profile = profile,
        session = currentSession,
        profiles = profiles,
        isTabSelected = isVisible,
        onOpenAlmanac = onOpenAlmanac,
        onOpenScheduleMemo = onOpenScheduleMemo,
        onOpenSeasonLifestyle = onOpenSeasonLifestyle,
        onOpenScheduleMemoList = onOpenSeasonScheduleMemo,
        onCreateProfile = onCreateProfile,
        topBarSession = remember(session, profiles) { SeasonProfileSession(session, profiles) },
        modifier = modifier,
        reconnect = reconnect
    )
}

@Composable
internal fun SeasonTabHost(
    seasonViewModel: SeasonViewModel,
    profile: HomeProfile,
    session: UserSession?,
    profiles: List<HomeProfile>,
    isTabSelected: Boolean,
    onOpenAlmanac: (Instant) -> Unit,
    onOpenScheduleMemo: (ScheduleMemoEntryContext) -> Unit,
    onOpenSeasonLifestyle: () -> Unit,
    onOpenScheduleMemoList: () -> Unit,
    onCreateProfile: () -> Unit,
    topBarSession: TopBarProfileSession,
    modifier: Modifier = Modifier,
    tabModel: SeasonTabModel = remember { SeasonTabModel() },
    reconnect: SeasonReconnect? = null
) {
    // Once the tab has been selected, its content stays composed.
    var hasBeenShown by remember { mutableStateOf(false) }
    // Kept here rather than in the page because the chip toggles it and the overlay sets it, and
    // both must see the same value.
    var isProfilePickerPresented by remember { mutableStateOf(false) }
    // Closing the picker when the tab is deselected means it does not reappear already open when
    // the user comes back to the tab.
    LaunchedEffect(isTabSelected) {
        if (isTabSelected) hasBeenShown = true
        if (!isTabSelected && isProfilePickerPresented) isProfilePickerPresented = false
    }
    // A change of profile id, for example after picking another profile in the overlay, dismisses
    // the picker.
    LaunchedEffect(profile.id) {
        isProfilePickerPresented = false
    }
    val topBarProfile = remember(profile) { SeasonTopBarProfile(profile) }
    Box(modifier = modifier.fillMaxSize().background(BiographyStyle.paperDeep), contentAlignment = Alignment.TopStart) {
        // hasBeenShown is only set by the effect after the first selected frame, so isTabSelected
        // is also checked to compose the page on that frame. Afterwards the page stays composed
        // and keeps its state while hidden.
        if (hasBeenShown || isTabSelected) {
            // These lambdas are remembered without keys because they only write the same state
            // holder, so the page gets stable callbacks across recompositions.
            val setPickerPresented = remember { { presented: Boolean -> isProfilePickerPresented = presented } }
            val togglePicker = remember { { isProfilePickerPresented = !isProfilePickerPresented } }
            SeasonTabPage(
                profile = profile,
                model = seasonViewModel,
                session = session,
                profiles = profiles,
                tabModel = tabModel,
                isProfilePickerPresented = isProfilePickerPresented,
                onTogglePicker = togglePicker,
                onCreateProfile = onCreateProfile,
                onOpenAlmanac = onOpenAlmanac,
                onOpenScheduleMemo = onOpenScheduleMemo,
                onOpenSeasonLifestyle = onOpenSeasonLifestyle,
                onOpenScheduleMemoList = onOpenScheduleMemoList,
                reconnect = reconnect,
                controlsContent = { isPresented: Boolean, create: () -> Unit, toggle: () -> Unit ->
                    TopBarProfileChip(
                        topBarProfile,
                        isPresented,
                        create,
                        toggle
                    )
                }
            )
            // The overlay is placed after the page in the Box and given zIndex 2 so it draws above
            // the page. Its create request closes the picker before calling onCreateProfile.
            TopBarProfileSwitcherOverlay(
                presented = isProfilePickerPresented,
                onPresentedChange = setPickerPresented,
                selectedProfile = topBarProfile,
                onRequestCreateProfile = remember(onCreateProfile) {
                    { isProfilePickerPresented = false; onCreateProfile() }
                },
                session = topBarSession,
                modifier = Modifier.zIndex(2f)
            )
        }
    }
}
