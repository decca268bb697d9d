/*
 * Shows the mind-trace tab. The HomeProfile entry point converts the profile, wraps the session's
 * profile list in a MindTraceProfileSession and hands both to the MindTraceProfile overload. That
 * overload holds off composing the page until the tab is first selected. It owns the open state of
 * the profile picker and draws the profile switcher overlay above the page, supplying the session
 * through LocalTopBarProfileSession. The picker closes when the tab is hidden, when the profile id
 * changes, when the overlay is dismissed, or when profile creation is requested.
 */
package com.belnorel.app.feature.mindtrace

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex

import com.belnorel.app.core.LocalAppSession
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.AppSession
import com.belnorel.app.design.AppTopBarMetrics
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.feature.mindtrace.data.MindTraceProfile
import com.belnorel.app.feature.mindtrace.ui.MindTracePage
import com.belnorel.app.shared.LocalTopBarProfileSession
import com.belnorel.app.shared.TopBarProfileSession

@Composable
fun MindTraceTabView(
    profile: HomeProfile,
    isVisible: Boolean,
    onCreateProfile: () -> Unit,
    onOpenMoodJournal: () -> Unit,
    onOpenMindfulMoment: () -> Unit,
    onOpenTodayReference: () -> Unit,
    onOpenDreamJournal: () -> Unit,
    modifier: Modifier = Modifier,
    onOpenMoodMemoirDetail: () -> Unit = {},
    onOpenMoodStage: ((String?) -> Unit)? = null,
    onAction: () -> Unit = {},
    onSelectProfile: ((String) -> Unit)? = null,
    session: AppSession = LocalAppSession.current,
) {
    // Collecting the profiles as state makes each new list recompose this function; the remember
    // keys then build a new MindTraceProfileSession whenever the session or the list changes.
    val profiles by session.profiles.collectAsState()
    val profileSession = remember(session, profiles) {
        MindTraceProfileSession(session, profiles)
    }
    MindTraceTabView(
        profile = profile.toMindTraceProfile(),
        isTabSelected = isVisible,
        onCreateProfile = onCreateProfile,
        onOpenMoodJournal = onOpenMoodJournal,
        onOpenMindfulMoment = onOpenMindfulMoment,
        onOpenTodayReference = onOpenTodayReference,
        onOpenDreamJournal = onOpenDreamJournal,
        modifier = modifier,
        onOpenMoodMemoirDetail = onOpenMoodMemoirDetail,
        onOpenMoodStage = onOpenMoodStage,
        onAction = onAction,
        onSelectProfile = onSelectProfile,
        session = profileSession,
    )
}

@Composable
fun MindTraceTabView(
    profile: MindTraceProfile,
    isTabSelected: Boolean,
    onCreateProfile: () -> Unit,
    onOpenMoodJournal: () -> Unit,
    onOpenMindfulMoment: () -> Unit,
    onOpenTodayReference: () -> Unit,
    onOpenDreamJournal: () -> Unit,
    modifier: Modifier = Modifier,
    onOpenMoodMemoirDetail: () -> Unit = {},
    onOpenMoodStage: ((String?) -> Unit)? = null,
    onAction: () -> Unit = {},
    onSelectProfile: ((String) -> Unit)? = null,
    session: TopBarProfileSession? = null,
) {
    // The page is composed only once the tab has been selected at least once.
    var hasBeenShown by remember { mutableStateOf(isTabSelected) }
    // The flag lives here rather than in the page, so the page's toggle and the overlay's dismiss
    // and create actions all change the same state.
    var isProfilePickerPresented by remember { mutableStateOf(false) }

    // Runs whenever isTabSelected changes. hasBeenShown is set once and never cleared, so the page
    // stays composed after the tab is hidden. Hiding the tab only closes a picker that is still
    // open.
    LaunchedEffect(isTabSelected) {
        if (isTabSelected) hasBeenShown = true
        if (!isTabSelected && isProfilePickerPresented) {
            isProfilePickerPresented = false
        }
    }

    // Switching to another profile closes the picker. On first composition this also runs, but the
    // flag is already false.
    LaunchedEffect(profile.id) {
        isProfilePickerPresented = false
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(BiographyStyle.paperDeep),
    ) {
        // Until the tab is first selected, the Box draws only the paperDeep background, with no
        // page and no overlay.
        if (hasBeenShown) {
            // Keying on profile.id throws away the page's remembered state when the profile
            // changes, so state from one profile never carries over to the next.
            key(profile.id) {
                MindTracePage(
                    profile = profile,
                    isProfilePickerPresented = isProfilePickerPresented,
                    onToggleProfilePicker = { isProfilePickerPresented = !isProfilePickerPresented },
                    onCreateProfile = onCreateProfile,
                    onOpenMoodJournal = onOpenMoodJournal,
                    onOpenMindfulMoment = onOpenMindfulMoment,
                    onOpenTodayReference = onOpenTodayReference,
                    onOpenDreamJournal = onOpenDreamJournal,
                    onOpenMoodMemoir = onOpenMoodMemoirDetail,
                    onOpenMoodComposeStage = onOpenMoodStage,
                )
            }

            // zIndex 2f keeps the overlay drawn above the page inside the outer Box.
            Box(modifier = Modifier.fillMaxSize().zIndex(2f)) {
                CompositionLocalProvider(
                    LocalTopBarProfileSession provides session,
                ) {
                    // The create request closes the picker before calling onCreateProfile. Only
                    // dismissing or creating closes it from inside the overlay.
                    MindTracePorts.chrome.ProfileSwitcherOverlay(
                        visible = isProfilePickerPresented,
                        selectedProfile = profile,
                        inset = AppTopBarMetrics.horizontalPadding,
                        onDismiss = { isProfilePickerPresented = false },
                        onRequestCreateProfile = { isProfilePickerPresented = false; onCreateProfile() },
                    )
                }
            }
        }
    }
}

/**
 * Fields are passed by position, so their order must match the order of MindTraceProfile's
 * constructor parameters.
 */
fun HomeProfile.toMindTraceProfile(): MindTraceProfile = MindTraceProfile(
    id,
    name,
    apiBirthTime,
    rawBirthTime,
    gender,
    hourPrecision,
)
