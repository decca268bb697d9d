package com.belnorel.app.root

import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.AppSession
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.feature.ask.AskDeckService
import com.belnorel.app.feature.biography.BiographyRepository
import com.belnorel.app.feature.mindtrace.calendar.MindTraceCalendarMath
import com.belnorel.app.feature.mindtrace.data.MindTraceClock
import com.belnorel.app.feature.podcast.PodcastPlayerController
import com.belnorel.app.feature.profile.HomeTimelineActivityViewModel
import com.belnorel.app.feature.season.SeasonDateText
import com.belnorel.app.feature.season.SeasonViewModel
import com.belnorel.app.feature.today.TodayOneThingStore
import com.belnorel.app.feature.today.reference.TodayReferenceDayBookStore
import com.belnorel.app.feature.today.wendao.WenDaoEpisode
import com.belnorel.app.feature.today.wendao.WenDaoHomeContent
import com.belnorel.app.feature.today.wendao.WenDaoHomeModel
import com.belnorel.app.feature.tools.schedulememo.SchedulePickCache
import com.belnorel.app.ink.HomeTab
import com.belnorel.app.shell.HomeShellHooks
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import java.time.Instant

/**
 * Live [HomeShellHooks]: drives the podcast player, warms the home tabs and
 * preloads per-profile data. The warm-up calls are injectable; the defaults
 * wire the shared coordinators ([PodcastPlayerController], [SchedulePickCache],
 * [TodayReferenceDayBookStore], [BiographyRepository]) directly.
 */
class AppShellHooks(
    private val session: AppSession,
    private val seasonViewModel: SeasonViewModel,
    private val wenDao: WenDaoHomeModel,
    private val timeline: HomeTimelineActivityViewModel,
    private val player: PodcastPlayerController,
    private val warmScope: CoroutineScope =
        CoroutineScope(SupervisorJob() + Dispatchers.Default),
    // Warms the schedule pick cache for a profile.
    private val warmSchedulePick: suspend (HomeProfile, UserSession?) -> Unit =
        { p, u -> if (u != null) SchedulePickCache.warm(p, u) },
    // Preloads the mood history for today's day keys.
    private val preloadMoodHistory: (HomeProfile) -> Unit = { p ->
        TodayReferenceDayBookStore.shared.preloadMoodHistory(
            p,
            MindTraceCalendarMath
                .dayKeys(MindTraceClock.today()),
        )
    },
    // Prefetches podcast transcripts through the player.
    private val prefetchTranscripts: (List<WenDaoEpisode>) -> Unit =
        { eps -> player.prefetchTranscripts(eps) },
    // Preloads the biography of a profile.
    private val preloadBiographyOf: (HomeProfile, UserSession?) -> Unit = { p, u ->
        BiographyRepository.shared.preload(p, u)
    },
) : HomeShellHooks {

    // Re-reads session.selectedProfile whenever either the id or the profile list emits. A list
    // change that alters the resolved profile still shows up, and distinctUntilChanged drops
    // emissions where the resolved id is unchanged.
    override val selectedProfileIdChanges: Flow<String> =
        session.selectedProfileId.combine(session.profiles) { _, _ ->
            session.selectedProfile.id
        }.distinctUntilChanged()

    override val hasPlayerEpisode: Boolean get() = player.currentEpisode != null
    override fun ensurePlaying() = player.ensurePlaying()
    override fun pausePlayback() = player.pausePlayback()

    // The whole home content value is the key, so a different content value means a different set
    // of visible episodes.
    override val podcastPreheatKey: Any get() = wenDao.content
    override fun preheatVisiblePodcastDetails() =
        prefetchTranscripts(homeVisiblePodcastEpisodes(wenDao.content))

    // Fire-and-forget schedule warm on the shared scope.
    override fun preheatSchedulePick() {
        // Profile and user are read before launching, so the warm-up uses the selection at call
        // time rather than when the coroutine runs.
        val profile = session.selectedProfile
        val user = session.userSession.value
        warmScope.launch { warmSchedulePick(profile, user) }
    }

    override fun preheatAskDeck() {
        // Without a user session the deck is not warmed at all.
        val userSession = session.userSession.value ?: return
        val profile = session.selectedProfile
        AskDeckService.shared.warm(
            userSession,
            profileID = profile.takeUnless { it.isPreview }?.id,
        )
    }

    override fun onSelectedTabChanged(tab: HomeTab) {
        when (tab) {
            HomeTab.Today -> wenDao.loadIfNeeded()
            HomeTab.Season -> seasonViewModel.loadIfNeeded()
            HomeTab.Profile -> timeline.loadIfNeeded(session.userSession.value)
            else -> Unit
        }
    }

    // Only the Today tab warms up on activation; the podcast and hub warm-ups
    // wait while the launch overlay is visible.
    override fun onAppActive(
        selectedTab: HomeTab,
        launchOverlayVisible: Boolean,
    ) {
        // Content is loaded first because the podcast preheat reads wenDao.content. The library
        // refresh runs even while the overlay is visible.
        if (selectedTab == HomeTab.Today) {
            wenDao.loadIfNeeded()
            if (!launchOverlayVisible) {
                preheatVisiblePodcastDetails()
            }
            player.refreshLibrary()
            if (!launchOverlayVisible) preheatProfileHub()
        }
    }

    // Runs the hub preheat that onAppActive skipped while the overlay was showing.
    override fun onLaunchOverlayRemoved() {
        preheatProfileHub()
    }

    override fun preheatProfileHub() {
        timeline.loadIfNeeded(session.userSession.value)
    }

    // Preview profiles have no mood history to preload.
    override fun preheatMoodHistory() {
        val profile = session.selectedProfile
        if (profile.isPreview) return
        preloadMoodHistory(profile)
    }

    override fun preloadBiography() {
        preloadBiographyOf(session.selectedProfile, session.userSession.value)
    }

    override fun onSecondaryPathEmptied() {
        // Unlike the other timeline loads, this one forces a reload.
        timeline.loadIfNeeded(session.userSession.value, force = true)
    }

    // Jumps the calendar back to today when another day is selected.
    override fun onSeasonTabReselected() {
        // With no selected day there is nothing to jump. Day keys are compared rather than
        // instants, so any moment of today counts as today.
        val selectedKey = seasonViewModel.selectedCalendarDayKey
        if (selectedKey != null) {
            val now = Instant.now()
            if (selectedKey != SeasonDateText.key(now)) {
                seasonViewModel.jumpCalendar(now)
            }
        }
    }
    override fun resetSeasonToToday() {
        if (!seasonViewModel.isViewingToday()) seasonViewModel.backToToday()
    }

    override fun recordFeatureUsage(key: String) = TodayOneThingStore.recordUsage(key)

    override fun profileCreateUnavailableMessage(): String? = session.profileCreateUnavailableMessage()
    override suspend fun prepareForProfileCreation(): String? = session.prepareForProfileCreation()
    override fun selectedProfileIsPreview(): Boolean = session.selectedProfile.isPreview

    override fun jumpSeasonCalendar(date: Instant) = seasonViewModel.jumpCalendar(date)
}

/** The episodes visible on the home screen: the first five editor picks (or the
 *  lead plus recommendations when there are none), then the first five
 *  recommendations — deduplicated by id, keeping only episodes with audio. */
fun homeVisiblePodcastEpisodes(content: WenDaoHomeContent): List<WenDaoEpisode> {
    // With no editor picks and recommendations r1..r7, endorsed is lead, r1..r4 and recommended is
    // r1..r5. If every episode has audio, the result is lead, r1..r5.
    val endorsed =
        content.editorPicks.ifEmpty { listOf(content.lead) + content.recommendations }
            .take(5)
    val recommended = content.recommendations.take(5)
    val seen = HashSet<String>()
    return (endorsed + recommended)
        .filter { ep -> ep.audioURL != null && seen.add(ep.id) }
}
