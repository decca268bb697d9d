/*
 * Routes taps on the Today screen to navigation callbacks, writing to stored memory before it
 * updates the Compose state holders the caller passes in. performOneThing hands its Listen action
 * to openPlaceTool. Both use markTodayReferenceViewed, so the reference card is marked the same
 * way from either path. The first visit goes greeting lines, then dial, then invited:
 * advanceGreeting and finishFirstDial each move the stage through setFirstVisitStage, which also
 * restarts the greeting clock. switchProfile cycles only through non-preview profiles.
 */
package com.belnorel.app.feature.today

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.belnorel.app.core.memory.TodayFirstVisitStage
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.AppSession
import com.belnorel.app.feature.mindtrace.data.MoodLevel
import com.belnorel.app.feature.season.ScheduleMemoEntryContext
import com.belnorel.app.feature.today.model.HomeToolRoute
import com.belnorel.app.feature.today.model.TodayLocalMemory
import com.belnorel.app.feature.today.model.TodayPhenology
import com.belnorel.app.feature.today.model.TodayPlaceTool
import com.belnorel.app.feature.today.support.MoodJournal
import com.belnorel.app.feature.today.support.moodOwnerID
import com.belnorel.app.feature.today.support.TodayCal
import com.belnorel.app.feature.today.wendao.WenDaoEpisode
import com.belnorel.app.shared.AppLightInteractionStore
import java.time.Instant
import kotlinx.coroutines.CoroutineScope

/** Marks today's reference card as seen for a formal profile; the holder follows at once. */
internal fun markTodayReferenceViewed(hasFormalProfile: Boolean, profile: HomeProfile, hasViewedTodayReference: MutableState<Boolean>) {
    // Without a formal profile nothing is stored and the holder keeps its value, so the card stays
    // unviewed.
    if (!hasFormalProfile) return
    // The stored mark is keyed by profile id, so each profile tracks its own viewing.
    TodayLocalMemory.markTodayReferenceViewed(profile.id)
    hasViewedTodayReference.value = true
}

/**
 * Opens a room tool. The profile archive needs a formal profile (else create one); listening plays
 * the lead episode while nothing else is current, otherwise opens the player; a pending tool only
 * says it is coming.
 */
internal fun openPlaceTool(
    onOpenTool: (HomeToolRoute) -> Unit,
    hasFormalProfile: Boolean,
    onOpenProfileArchive: () -> Unit,
    onCreateProfile: () -> Unit,
    onOpenFamilyArchive: () -> Unit,
    onOpenSeasonTab: () -> Unit,
    currentEpisode: WenDaoEpisode,
    onOpenPlayer: () -> Unit,
    leadEpisode: WenDaoEpisode,
    onPlayPodcast: (WenDaoEpisode) -> Unit,
    profile: HomeProfile,
    hasViewedTodayReference: MutableState<Boolean>,
    feelingReply: MutableState<String?>,
    tool: TodayPlaceTool,
) {
    when (tool) {
        is TodayPlaceTool.Route -> {
            // Marking happens before navigating, so the flag is set whatever the opened tool does
            // next.
            if (tool.route == HomeToolRoute.TodayReference) markTodayReferenceViewed(hasFormalProfile, profile, hasViewedTodayReference)
            onOpenTool(tool.route)
        }
        TodayPlaceTool.ProfileArchive -> if (hasFormalProfile) onOpenProfileArchive() else onCreateProfile()
        TodayPlaceTool.FamilyArchive -> onOpenFamilyArchive()
        TodayPlaceTool.SeasonTab -> onOpenSeasonTab()
        // Episodes are compared by id only: the lead plays directly when it is current, and any
        // other current episode sends the user to the player instead.
        TodayPlaceTool.Listening -> if (currentEpisode.id == leadEpisode.id) onPlayPodcast(leadEpisode) else onOpenPlayer()
        is TodayPlaceTool.Pending -> feelingReply.value = "${tool.pendingTitle}即将开放"
    }
}

/** Runs a one-thing card's action. */
internal fun performOneThing(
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
    action: TodayOneThingCandidate.Action,
) {
    when (action) {
        // Biography does not call onOpenBiography; like ProfileArchive below, it opens the archive
        // or falls back to profile creation.
        TodayOneThingCandidate.Action.Biography -> if (hasFormalProfile) onOpenProfileArchive() else onCreateProfile()
        is TodayOneThingCandidate.Action.ChoosePlan -> onOpenScheduleMemo(ScheduleMemoEntryContext.chooseDate(clock.value, action.activity))
        is TodayOneThingCandidate.Action.MemoOn -> onOpenScheduleMemo(ScheduleMemoEntryContext.directMemo(action.date))
        // Listen reuses openPlaceTool with Listening so the play-or-open rule lives in one place;
        // the other arguments are passed only to fill its signature.
        TodayOneThingCandidate.Action.Listen -> openPlaceTool(
            onOpenTool, hasFormalProfile, onOpenProfileArchive, onCreateProfile, onOpenFamilyArchive, onOpenSeasonTab,
            currentEpisode, onOpenPlayer, leadEpisode, onPlayPodcast, profile, hasViewedTodayReference, feelingReply,
            TodayPlaceTool.Listening,
        )
        TodayOneThingCandidate.Action.FamilyArchive -> onOpenFamilyArchive()
        is TodayOneThingCandidate.Action.Tool -> {
            // Only the first pick is used; an empty list gives null.
            val poem = poetryPicks.value.firstOrNull()
            // With a pick, poetry appreciation opens that poem by its allIndex; with no picks it
            // falls back to the plain tool route.
            if (action.route == HomeToolRoute.PoetryAppreciation && poem != null) {
                onOpenPoetry(poem.allIndex)
            } else {
                if (action.route == HomeToolRoute.TodayReference) markTodayReferenceViewed(hasFormalProfile, profile, hasViewedTodayReference)
                onOpenTool(action.route)
            }
        }
        TodayOneThingCandidate.Action.SeasonTab -> onOpenSeasonTab()
        TodayOneThingCandidate.Action.ProfileArchive -> if (hasFormalProfile) onOpenProfileArchive() else onCreateProfile()
        TodayOneThingCandidate.Action.CreateProfile -> onCreateProfile()
    }
}

/** Stores the first-visit stage and restarts the greeting clock. */
internal fun setFirstVisitStage(greetingSince: MutableState<Instant>, firstVisitStage: MutableState<TodayFirstVisitStage?>, stage: TodayFirstVisitStage) {
    // The stage is persisted first, then mirrored into state, and the clock reset makes any timing
    // for the new stage count from now.
    TodayFirstVisitMemory.stage = stage
    firstVisitStage.value = stage
    greetingSince.value = TodayCal.now()
}

/** A tap during the greeting shows the next line; after the last one the dial comes up. */
internal fun advanceGreeting(
    isFirstVisit: Boolean,
    phenology: TodayPhenology,
    firstVisitStage: MutableState<TodayFirstVisitStage?>,
    greetingIndex: MutableIntState,
    greetingSince: MutableState<Instant>,
) {
    // Taps outside the first visit or outside the greeting stage do nothing.
    if (!isFirstVisit || firstVisitStage.value != TodayFirstVisitStage.greeting) return
    // Example: with 3 lines, taps at index 0 and 1 advance; at index 2, 2 + 1 < 3 fails and the
    // stage moves to dial. The index is not reset here.
    if (greetingIndex.intValue + 1 < TodayFirstVisitGreeting.lines(phenology).size) {
        greetingIndex.intValue += 1
        // Restarting the clock times each new line from the tap that showed it.
        greetingSince.value = TodayCal.now()
    } else {
        setFirstVisitStage(greetingSince, firstVisitStage, TodayFirstVisitStage.dial)
    }
}

/** The first dial: logs today's level and a note, lands the seal and moves on to the lamp card. */
internal fun finishFirstDial(
    profile: HomeProfile,
    lightStore: AppLightInteractionStore,
    scope: CoroutineScope,
    clock: MutableState<Instant>,
    greetingSince: MutableState<Instant>,
    firstVisitStage: MutableState<TodayFirstVisitStage?>,
    sealLanding: MutableState<Boolean>,
    mood: MoodLevel,
) {
    // The clock is read once so the day key and the note's timestamp agree.
    val now = clock.value
    val dayKey = TodayCal.dayKey(now)
    TodayFirstVisitMemory.setDialLevel(mood.rawValue, dayKey)
    TodayFirstVisitMemory.pendingFirstMood = TodayFirstVisitMemory.PendingMood(mood.rawValue, dayKey)
    TodayFirstVisitMemory.recordDialAsNote(mood, profile, now, lightStore)
    // The stored sealLanded keeps the seal in the scene later (SceneHeader ORs it with
    // sealLanding), while sealLanding marks the landing in this session.
    TodayFirstVisitMemory.sealLanded = true
    sealLanding.value = true
    // Moving to invited comes last and also restarts the greeting clock.
    setFirstVisitStage(greetingSince, firstVisitStage, TodayFirstVisitStage.invited)
}

/** "Refine": opens the mood journal on the note the first dial wrote today. */
internal fun refineFirstMoodNote(profile: HomeProfile, onOpenTool: (HomeToolRoute) -> Unit, clock: MutableState<Instant>) {
    val gateway = MoodJournal.gateway
    // The note id is looked up for the profile's mood owner and the gateway's own day key, and is
    // stored before the journal opens so that it is in place when the tool starts.
    gateway.pendingEditNoteID = gateway.latestNoteId(profile.moodOwnerID, gateway.dayKey(clock.value))
    onOpenTool(HomeToolRoute.MoodJournal)
}

/** Steps [index] places along the formal profiles from [profile], wrapping at the end (the card's "next" passes 1). */
internal fun switchProfile(session: AppSession, profiles: State<List<HomeProfile>>, profile: HomeProfile, index: Int) {
    // Preview profiles are skipped; the list order decides the cycle.
    val formal = profiles.value.filter { !it.isPreview }
    if (formal.isEmpty()) return
    // A profile not in the formal list gives -1, coerced to 0, so stepping starts from the first
    // formal profile.
    val current = formal.indexOfFirst { it.id == profile.id }.coerceAtLeast(0)
    // mod keeps the result non-negative: with 3 profiles, current 0 and index -1 gives 2 (the
    // last); current 2 and index 1 wraps to 0.
    val next = formal[(current + index).mod(formal.size)]
    // With one formal profile that is already current, no selection is made.
    if (next.id != profile.id) session.selectProfile(next)
}
