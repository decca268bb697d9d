/*
 * Wraps the Today screen's one-thing deck action in a callable object that forwards each chosen
 * TodayOneThingCandidate.Action to performOneThing, together with every navigation callback and
 * piece of state that function takes. bodyActionHandler passes its arguments positionally, in the
 * same order as the constructor. Plain values such as hasFormalProfile, profile and the two
 * episodes are fixed when the handler is built. The MutableState holders are read at call time
 * instead. So a handler keeps up with changes to that state, but it must be rebuilt when the plain
 * inputs change.
 */
package com.belnorel.app.feature.today

import androidx.compose.runtime.MutableState
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.feature.season.ScheduleMemoEntryContext
import com.belnorel.app.feature.today.model.HomeToolRoute
import com.belnorel.app.feature.today.wendao.WenDaoEpisode
import java.time.Instant

/**
 * Adds no logic of its own: every field goes unchanged into performOneThing, so what an action
 * opens is decided there.
 */
private class OneThingActionHandler(
    private val onOpenPoetry: (Int) -> Unit,
    private val onOpenTool: (HomeToolRoute) -> Unit,
    private val onOpenScheduleMemo: (ScheduleMemoEntryContext) -> Unit,
    private val onOpenProfileArchive: () -> Unit,
    private val onOpenBiography: (BiographyChapter) -> Unit,
    private val onOpenFamilyArchive: () -> Unit,
    private val onCreateProfile: () -> Unit,
    private val onOpenSeasonTab: () -> Unit,
    private val hasFormalProfile: Boolean,
    private val profile: HomeProfile,
    private val hasViewedTodayReference: MutableState<Boolean>,
    private val poetryPicks: MutableState<List<PoetryTodayPick>>,
    private val clock: MutableState<Instant>,
    private val currentEpisode: WenDaoEpisode,
    private val onOpenPlayer: () -> Unit,
    private val leadEpisode: WenDaoEpisode,
    private val onPlayPodcast: (WenDaoEpisode) -> Unit,
    private val feelingReply: MutableState<String?>,
) : (TodayOneThingCandidate.Action) -> Unit {
    /**
     * Each call reads the MutableState fields fresh, so repeated taps see any updates made between
     * them.
     */
    override fun invoke(action: TodayOneThingCandidate.Action) {
        // Named arguments keep this long forwarding call correct even where neighbouring
        // parameters share a type, such as the several () -> Unit callbacks.
        performOneThing(
            onOpenPoetry = onOpenPoetry,
            onOpenTool = onOpenTool,
            onOpenScheduleMemo = onOpenScheduleMemo,
            onOpenProfileArchive = onOpenProfileArchive,
            onOpenBiography = onOpenBiography,
            onOpenFamilyArchive = onOpenFamilyArchive,
            onCreateProfile = onCreateProfile,
            onOpenSeasonTab = onOpenSeasonTab,
            hasFormalProfile = hasFormalProfile,
            profile = profile,
            hasViewedTodayReference = hasViewedTodayReference,
            poetryPicks = poetryPicks,
            clock = clock,
            currentEpisode = currentEpisode,
            onOpenPlayer = onOpenPlayer,
            leadEpisode = leadEpisode,
            onPlayPodcast = onPlayPodcast,
            feelingReply = feelingReply,
            action = action,
        )
    }
}

/** The one-thing deck's action callback, built from the body's current inputs. */
internal fun bodyActionHandler(
    onOpenPoetry: (Int) -> Unit,
    onOpenTool: (HomeToolRoute) -> Unit,
    onOpenScheduleMemo: (ScheduleMemoEntryContext) -> Unit,
    onOpenProfileArchive: () -> Unit,
    onOpenBiography: (BiographyChapter) -> Unit,
    onOpenFamilyArchive: () -> Unit,
    onCreateProfile: () -> Unit,
    onOpenSeasonTab: () -> Unit,
    hasFormalProfile: Boolean,
    profile: HomeProfile,
    hasViewedTodayReference: MutableState<Boolean>,
    poetryPicks: MutableState<List<PoetryTodayPick>>,
    clock: MutableState<Instant>,
    currentEpisode: WenDaoEpisode,
    onOpenPlayer: () -> Unit,
    leadEpisode: WenDaoEpisode,
    onPlayPodcast: (WenDaoEpisode) -> Unit,
    feelingReply: MutableState<String?>,
): (TodayOneThingCandidate.Action) -> Unit = OneThingActionHandler(
    onOpenPoetry, onOpenTool, onOpenScheduleMemo, onOpenProfileArchive, onOpenBiography, onOpenFamilyArchive,
    onCreateProfile, onOpenSeasonTab, hasFormalProfile, profile, hasViewedTodayReference, poetryPicks, clock,
    currentEpisode, onOpenPlayer, leadEpisode, onPlayPodcast, feelingReply,
)
