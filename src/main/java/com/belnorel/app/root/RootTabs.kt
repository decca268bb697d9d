/*
 * Five composable functions build the root content of the home tabs, each one forwarding to a
 * feature view. Each tab reads the app session from a composition local, takes the selected
 * profile from it, and turns user actions into calls on the shared HomeShellController, which
 * handles all navigation. Tool screens open through openTool with a HomeToolRoute. The Today and
 * Profile tabs also read WenDao content and podcast player state. The player defaults to the
 * shared instance for the current context, so callers can pass in a different one.
 */
package com.belnorel.app.root

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.belnorel.app.core.LocalAppSession
import com.belnorel.app.feature.ask.AskTabView
import com.belnorel.app.feature.mindtrace.MindTraceTabView
import com.belnorel.app.feature.podcast.PodcastPlayerController
import com.belnorel.app.feature.profile.HomeTimelineActivityViewModel
import com.belnorel.app.feature.profile.ProfileHubView
import com.belnorel.app.feature.season.SeasonTabView
import com.belnorel.app.feature.season.SeasonViewModel
import com.belnorel.app.feature.today.TodayView
import com.belnorel.app.feature.today.model.HomeToolRoute
import com.belnorel.app.feature.today.wendao.WenDaoHomeModel
import com.belnorel.app.shell.HomeShellController

/** 各 Tab 的根内容：从 [LocalAppSession] 取出当前档案并接到下级模块。 */

/** 思忆 Tab 根内容。 */
@Composable
fun RootMindTraceTab(visible: Boolean, controller: HomeShellController) {
    val session = LocalAppSession.current
    // Collecting both flows makes the tab recompose when the profile list or the selection
    // changes; the two values are then used as keys below.
    val profiles by session.profiles.collectAsState()
    val selectedId by session.selectedProfileId.collectAsState()
    // selectedProfile is read again only when profiles or selectedId changes; without those keys,
    // remember would keep the profile from the first composition.
    val profile = remember(profiles, selectedId) { session.selectedProfile }
    MindTraceTabView(
        profile = profile,
        isVisible = visible,
        onCreateProfile = controller::openCreateProfile,
        onOpenMoodJournal = { controller.openTool(HomeToolRoute.MoodJournal) },
        onOpenMindfulMoment = { controller.openTool(HomeToolRoute.MindfulMoment) },
        onOpenTodayReference = { controller.openTool(HomeToolRoute.TodayReference) },
        onOpenDreamJournal = { controller.openTool(HomeToolRoute.DreamJournal) },
        onOpenMoodMemoirDetail = controller::openMoodMemoir,
        onOpenMoodStage = controller::openMoodComposeStage,
    )
}

/** 问溯 Tab 根内容。 */
@Composable
fun RootAskTab(visible: Boolean, controller: HomeShellController) {
    // Same profile-resolution steps as the MindTrace tab, so a change to how the selected profile
    // is derived must be made in all four tabs that repeat them.
    val session = LocalAppSession.current
    val profiles by session.profiles.collectAsState()
    val selectedId by session.selectedProfileId.collectAsState()
    val profile = remember(profiles, selectedId) { session.selectedProfile }
    // The controller's askRetapToken is passed through unchanged as the view's display-mode
    // preview token.
    AskTabView(
        profile = profile,
        isVisible = visible,
        displayModePreviewToken = controller.askRetapToken,
        onCreateProfile = controller::openCreateProfile,
    )
}

/** 岁时 Tab 根内容。 */
@Composable
fun RootSeasonTab(seasonViewModel: SeasonViewModel, visible: Boolean, controller: HomeShellController) {
    val session = LocalAppSession.current
    val profiles by session.profiles.collectAsState()
    val selectedId by session.selectedProfileId.collectAsState()
    val profile = remember(profiles, selectedId) { session.selectedProfile }
    // Schedule memo has two entry points: the direct controller screen, and the ScheduleMemo tool
    // route used by the season-specific callback.
    SeasonTabView(
        viewModel = seasonViewModel,
        profile = profile,
        isVisible = visible,
        onOpenAlmanac = controller::openAlmanac,
        onOpenScheduleMemo = controller::openScheduleMemo,
        onOpenSeasonLifestyle = { controller.openTool(HomeToolRoute.SeasonLifestyle) },
        onOpenSeasonScheduleMemo = { controller.openTool(HomeToolRoute.ScheduleMemo) },
        onCreateProfile = controller::openCreateProfile,
    )
}

/** 今日 Tab 根内容；同时订阅文道之声与播客播放状态。 */
@Composable
fun RootTodayTab(
    wenDao: WenDaoHomeModel,
    visible: Boolean,
    embedded: Boolean,
    controller: HomeShellController,
    podcastPlayer: PodcastPlayerController = PodcastPlayerController.shared(LocalContext.current),
) {
    // The player passed in here is the same one that onPlayEpisode and the playing-state fields
    // below use.
    val session = LocalAppSession.current
    val profiles by session.profiles.collectAsState()
    val selectedId by session.selectedProfileId.collectAsState()
    val profile = remember(profiles, selectedId) { session.selectedProfile }
    // One content snapshot feeds both the lead recommendation and the full WenDao content, so the
    // two cannot disagree within one composition.
    val content = wenDao.content
    // profileCount leaves out preview profiles; for example, three profiles with one preview give
    // 2. onPlayEpisode starts playback before presenting the player page.
    TodayView(
        selectedProfile = profile,
        profileCount = profiles.count { !it.isPreview },
        selectedRecommendation = content.lead,
        wenDaoContent = content,
        onRefreshRecommendations = { wenDao.refreshRecommendations() },
        currentPodcastEpisode = podcastPlayer.currentEpisode,
        isPodcastPlaying = podcastPlayer.isPlaying,
        isVisible = visible,
        embedded = embedded,
        onOpenTool = controller::openTool,
        onOpenProfileArchive = controller::openProfileArchive,
        onOpenBiographyChapter = { chapter -> controller.openBiography(chapter = chapter?.rawValue) },
        onOpenFamilyArchive = controller::openFamilyArchive,
        onOpenSeasonTab = controller::openSeasonTab,
        onOpenScheduleMemo = controller::openScheduleMemo,
        onOpenPoetry = controller::openPoetry,
        onCreateProfile = controller::openCreateProfile,
        onPlayEpisode = { episode ->
            podcastPlayer.play(episode)
            controller.presentPlayerPage()
        },
        onPresentPlayer = controller::presentPlayerPage,
    )
}

/** 我的 Tab 根内容；串起档案中心、时间轴与工具分发。 */
@Composable
fun RootProfileTab(
    wenDao: WenDaoHomeModel,
    timeline: HomeTimelineActivityViewModel,
    controller: HomeShellController,
    podcastPlayer: PodcastPlayerController = PodcastPlayerController.shared(LocalContext.current),
) {
    // This tab does not collect the session flows, so selectedProfile is read only when an archive
    // is tapped, not during composition.
    val session = LocalAppSession.current
    // The fallback episode is the first home-visible episode from this content, or null when that
    // list is empty.
    val content = wenDao.content
    // The hub's context message goes both ways: it is read from the controller and written back to
    // it. A tapped profile matching the selected one opens its own biography; any other profile
    // opens by its id.
    ProfileHubView(
        homeContext = controller.profileHubActionMessage,
        onContextMessage = { message -> controller.profileHubActionMessage = message },
        timelineViewModel = timeline,
        currentPodcastEpisode = podcastPlayer.currentEpisode,
        podcastHistory = podcastPlayer.listeningHistory,
        localLikedPodcastEpisodes = podcastPlayer.likedEpisodes,
        isPodcastPlaying = podcastPlayer.isPlaying,
        podcastProgress = podcastPlayer.progress,
        fallbackPodcastEpisode = homeVisiblePodcastEpisodes(content).firstOrNull(),
        onOpenProfileArchive = { profile ->
            if (profile.id == session.selectedProfile.id) controller.openBiography()
            else controller.openBiographyOf(profile.id)
        },
        onOpenFamilyArchive = controller::openFamilyArchive,
        onOpenTool = controller::openTool,
        onOpenProfileTool = { route, context -> controller.openTool(route, context) },
        onPlayPodcastEpisode = { episode ->
            podcastPlayer.play(episode)
            controller.presentPlayerPage()
        },
        onCreateProfile = controller::openCreateProfile,
        onCreateRelationship = controller::openCreateProfileForRelationship,
        onOpenSettingsSidebar = controller::openProfileHubSettingsSidebar,
    )
}
