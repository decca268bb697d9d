/*
 * Shows the page for a secondary destination in the home shell, choosing it by the destination's
 * content variant and logging a screen view for every variant except the two tool ones. The
 * selected profile comes from the session in the composition local and is looked up again whenever
 * the profile list or the selected id changes. Both tool variants go through a private helper that
 * passes the selected profile, the season model and a set of navigation callbacks to the core tool
 * page. Those callbacks act only through the shell controller, pushing, popping or switching
 * pages.
 */
package com.belnorel.app.root

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.belnorel.app.core.LocalAppSession
import com.belnorel.app.core.analytics.AnalyticsScreen
import com.belnorel.app.core.analytics.AnalyticsValue
import com.belnorel.app.core.analytics.TrackScreen
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.feature.biography.BiographyIntakeDestination
import com.belnorel.app.feature.biography.BiographyPageDestination
import com.belnorel.app.feature.mindtrace.data.MoodJournalStore
import com.belnorel.app.feature.profile.createprofile.CreateProfileQuickDestination
import com.belnorel.app.feature.profile.familyarchive.FamilyArchiveDestination
import com.belnorel.app.feature.season.SeasonViewModel
import com.belnorel.app.feature.today.model.HomeToolRoute
import com.belnorel.app.feature.tools.HomeToolEntryContext
import com.belnorel.app.ink.HomeTab
import com.belnorel.app.shell.HomeSecondaryContent
import com.belnorel.app.shell.HomeSecondaryDestination
import com.belnorel.app.shell.HomeShellController
import com.belnorel.app.shell.toolpage.CoreToolPage

/**
 * Maps a secondary destination's content to its page and records the screen view.
 */
@Composable
fun RootSecondaryPage(
    destination: HomeSecondaryDestination,
    controller: HomeShellController,
    seasonViewModel: SeasonViewModel,
) {
    val session = LocalAppSession.current
    val profiles by session.profiles.collectAsState()
    val selectedId by session.selectedProfileId.collectAsState()
    // The collected profiles and selected id serve as remember keys, so the selected profile is
    // read again when either flow emits; without the keys the first value would stay cached.
    val selected = remember(profiles, selectedId) { session.selectedProfile }
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Binding content here lets the is-branches read variant fields such as forceUnroll,
        // chapter, profileId, route and context.
        when (val content = destination.content) {
            HomeSecondaryContent.FamilyArchive -> {
                FamilyArchiveDestination(controller)
                TrackScreen(AnalyticsScreen.familyArchive)
            }
            is HomeSecondaryContent.Biography -> {
                BiographyPageDestination(
                    profile = selected,
                    forceUnroll = content.forceUnroll,
                    chapterValue = content.chapter,
                    controller = controller,
                )
                TrackScreen(AnalyticsScreen.biography)
            }
            is HomeSecondaryContent.BiographyOf -> {
                // The target is looked up by id in the current list; if no profile has that id,
                // null is passed on as the page's profile.
                val target = profiles.firstOrNull { it.id == content.profileId }
                BiographyPageDestination(
                    profile = target,
                    forceUnroll = false,
                    chapterValue = null,
                    controller = controller,
                )
                // Uses the same screen name as the own biography, with a kind extra of
                // other_profile so the two views can be told apart.
                TrackScreen(
                    AnalyticsScreen.biography,
                    extras = mapOf(
                        "kind" to AnalyticsValue.string("other_profile"),
                    ),
                )
            }
            is HomeSecondaryContent.Tool -> {
                // A null context is the only difference from the ContextualTool branch below.
                CoreToolDestination(
                    route = content.route,
                    context = null,
                    controller = controller,
                    seasonViewModel = seasonViewModel,
                )
            }
            is HomeSecondaryContent.ContextualTool -> {
                CoreToolDestination(
                    route = content.route,
                    context = content.context,
                    controller = controller,
                    seasonViewModel = seasonViewModel,
                )
            }
            HomeSecondaryContent.CreateProfile -> {
                // The controller flag chooses the flow, and each flow logs its own screen name.
                if (controller.createProfileUsesIntake) {
                    BiographyIntakeDestination(controller)
                    TrackScreen(AnalyticsScreen.biographyIntake)
                } else {
                    CreateProfileQuickDestination(controller)
                    TrackScreen(AnalyticsScreen.createProfile)
                }
            }
        }
    }
}

/**
 * Core tool route ↔ resolver: one CoreToolPage entry for Tool and ContextualTool;
 * profile + controller navigation come from AppSession / HomeShellController here.
 */
@Composable
private fun CoreToolDestination(
    route: HomeToolRoute,
    context: HomeToolEntryContext?,
    controller: HomeShellController,
    seasonViewModel: SeasonViewModel,
) {
    val session = LocalAppSession.current
    val profiles by session.profiles.collectAsState()
    val selectedId by session.selectedProfileId.collectAsState()
    // Repeats the selected-profile lookup from RootSecondaryPage, so callers pass only the route
    // and the context.
    val selected = remember(profiles, selectedId) { session.selectedProfile }
    // Both biography callbacks push a BiographyOf page for the given profile's id. The mood memoir
    // callback sets the pending memoir flag on the shared journal store before selecting the
    // MindTrace tab, so the flag is already set when the tab is selected.
    CoreToolPage(
        route = route,
        profile = selected,
        model = seasonViewModel,
        onBack = { controller.popSecondaryPage() },
        context = context,
        onCreateProfile = controller::openCreateProfile,
        onOpenTool = controller::openTool,
        onOpenFamilyBiographyFor = { profile: HomeProfile ->
            controller.pushSecondaryPage(HomeSecondaryContent.BiographyOf(profile.id))
        },
        onOpenBiographyFor = { profile: HomeProfile ->
            controller.pushSecondaryPage(HomeSecondaryContent.BiographyOf(profile.id))
        },
        onOpenAlmanac = controller::openAlmanac,
        onOpenScheduleMemo = controller::openScheduleMemo,
        onOpenFamilyArchive = controller::openFamilyArchive,
        onOpenMoodMemoir = {
            MoodJournalStore.shared.setPendingOpenMemoir(true)
            controller.selectHomeTab(HomeTab.MindTrace)
        },
    )
}
