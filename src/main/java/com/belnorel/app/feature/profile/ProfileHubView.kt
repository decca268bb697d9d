/*
 * Builds the profile hub screen in Compose. ProfileHubView reads the profiles, the selected id and
 * the user session from the app session. From these it picks an anchor profile and its family
 * members, then restarts board.load whenever the anchor, the member ids or the account change. It
 * merges ask read history, ask favorites, mood notes, light interaction records, timeline
 * activities and podcast history into shelf rows through ProfileHubShelf.rows, and derives a
 * podcast next step. The scrolling column stacks the family scene with the people sheet, the
 * next-step card and the recent library card, and later siblings in the outer box draw over it:
 * the scroll-driven top bar, the slot shop, the delete confirmation, the toast and the ask
 * presenter. Deleting a profile takes two calls in order: requestDeleteProfile stores the pending
 * profile, then confirmDeleteProfile deletes it behind the isDeletingProfile guard.
 */
package com.belnorel.app.feature.profile

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AutoStories
import androidx.compose.material.icons.outlined.DirectionsWalk
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.R
import com.belnorel.app.core.LocalAppSession
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.api.TodayDayBook
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.core.i18n.VerbatimText
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.model.ProfileRole
import com.belnorel.app.core.session.AppSession
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.design.AppTopBarMetrics
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.InkTopBarScrimMetrics
import com.belnorel.app.design.LocalAppSafeInsets
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.easeInOut
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.plainClickable
import com.belnorel.app.design.pressable
import com.belnorel.app.design.white
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.ask.AskCard
import com.belnorel.app.feature.ask.AskFavorites
import com.belnorel.app.feature.ask.AskFlow
import com.belnorel.app.feature.ask.AskReadHistory
import com.belnorel.app.feature.ask.AskReadRecord
import com.belnorel.app.feature.mindtrace.data.MoodJournalInsight
import com.belnorel.app.feature.mindtrace.data.MoodJournalStore
import com.belnorel.app.feature.podcast.PodcastArtwork
import com.belnorel.app.feature.profile.deps.BiographyFigureSeal
import com.belnorel.app.feature.profile.deps.BiographyFigureStyle
import com.belnorel.app.feature.profile.deps.BiographySealButton
import com.belnorel.app.feature.profile.deps.ProfileArrivalText
import com.belnorel.app.feature.season.support.BiographyKicker
import com.belnorel.app.feature.season.support.BiographyWaitingLine
import com.belnorel.app.feature.season.support.ShrinkText
import com.belnorel.app.feature.today.model.HomeToolRoute
import com.belnorel.app.feature.today.wendao.WenDaoEpisode
import com.belnorel.app.feature.tools.HomeToolEntryContext
import com.belnorel.app.ink.InkGlyph
import com.belnorel.app.ink.InkGlyphKind
import com.belnorel.app.ink.InkGlyphWeight
import com.belnorel.app.ink.InkIconKind
import com.belnorel.app.ink.InkIconTile
import com.belnorel.app.ink.InkTopBarBackButton
import com.belnorel.app.shared.AppActionItem
import com.belnorel.app.shared.AppActionRole
import com.belnorel.app.shared.AppLightInteractionRecord
import com.belnorel.app.shared.AppLightInteractionStore
import com.belnorel.app.shared.LocalAppContentIsActive
import com.belnorel.app.shared.SFSymbolIcon
import com.belnorel.app.shared.appTapOrLongPressMenu
import com.belnorel.app.shared.pullStretchScene
import com.belnorel.app.shared.rememberReduceMotion
import com.belnorel.app.shared.rememberTopPullStretch
import java.time.LocalDateTime
import java.util.concurrent.CancellationException
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.belnorel.app.feature.ask.AskFlowPresenter
import com.belnorel.app.shared.TopBarProfileActionToast
import com.belnorel.app.feature.profile.familyarchive.FamilyInkPainterArt
import com.belnorel.app.feature.season.SeasonArchive
import com.belnorel.app.feature.season.SeasonSolarTermCalendar
import com.belnorel.app.shared.AppModal
import com.belnorel.app.shared.AppDialog
import com.belnorel.app.shared.TopPullStretchState
import java.time.Instant

// Tool items listed in the profile hub: the family archive first, then one item per tool route.
private val allToolItems: List<ToolListItem> = run {
    // Takes the id, title and subtitle from the route's rawValue, title and subtitle, and keeps
    // the route itself on the item. The family archive entry below is the only item built with a
    // null route.
    fun tool(route: HomeToolRoute, kind: InkIconKind) =
        ToolListItem(route.rawValue, route.title, route.subtitle, kind, route)
    // The order of this list is the order in which AllToolsPanel draws its rows.
    listOf(
        ToolListItem("familyArchive", "家庭图谱", "一家人的关系、日子与收藏的名字", InkIconKind.Family, null),
        tool(HomeToolRoute.TodayReference, InkIconKind.Reference),
        tool(HomeToolRoute.MoodJournal, InkIconKind.Mood),
        tool(HomeToolRoute.ScheduleMemo, InkIconKind.Memo),
        tool(HomeToolRoute.AlmanacReader, InkIconKind.Almanac),
        tool(HomeToolRoute.SeasonLifestyle, InkIconKind.Season),
        tool(HomeToolRoute.RelationshipMatch, InkIconKind.Relation),
        tool(HomeToolRoute.NamingInspiration, InkIconKind.Naming),
        tool(HomeToolRoute.DreamJournal, InkIconKind.Dream),
        tool(HomeToolRoute.WishOracle, InkIconKind.Oracle),
        tool(HomeToolRoute.HomeCare, InkIconKind.Homecare),
        tool(HomeToolRoute.HomeArrangement, InkIconKind.Home),
        tool(HomeToolRoute.DirectionCompass, InkIconKind.Compass),
        tool(HomeToolRoute.MindfulMoment, InkIconKind.Mindful),
        tool(HomeToolRoute.PoetryAppreciation, InkIconKind.Poetry)
    )
}

@Composable
fun ProfileHubView(
    homeContext: String?,
    onContextMessage: (String?) -> Unit,
    timelineViewModel: HomeTimelineActivityViewModel,
    currentPodcastEpisode: WenDaoEpisode?,
    podcastHistory: List<WenDaoEpisode>,
    localLikedPodcastEpisodes: List<WenDaoEpisode>,
    isPodcastPlaying: Boolean,
    podcastProgress: Double,
    fallbackPodcastEpisode: WenDaoEpisode?,
    onOpenProfileArchive: (HomeProfile) -> Unit,
    onOpenFamilyArchive: () -> Unit,
    onOpenTool: (HomeToolRoute) -> Unit,
    onOpenProfileTool: (HomeToolRoute, HomeToolEntryContext) -> Unit,
    onPlayPodcastEpisode: (WenDaoEpisode) -> Unit,
    onCreateProfile: () -> Unit,
    onCreateRelationship: () -> Unit,
    onOpenSettingsSidebar: () -> Unit,
    modifier: Modifier = Modifier,
    board: ProfileHubBoard = remember { ProfileHubBoard() },
    store: MoodJournalStore = MoodJournalStore.shared,
    appLightStore: AppLightInteractionStore = AppLightInteractionStore.shared,
    today: LocalDateTime = LocalDateTime.now(),
) {
    // The session comes from a composition local, so this screen reads the state of whichever
    // AppSession an ancestor provides.
    val session = LocalAppSession.current
    // collectAsState turns each session flow into Compose state, so a new profile list, a new
    // selection or a new user session recomposes the whole hub.
    val profiles by session.profiles.collectAsState()
    val selectedProfileId by session.selectedProfileId.collectAsState()
    val userSession by session.userSession.collectAsState()
    // Never null. The selected profile is used when it is in the list, otherwise the first
    // profile, otherwise HomeProfile.sample. For example, a stale selectedProfileId that matches
    // no profile falls back to profiles[0].
    val profile = profiles.firstOrNull { it.id == selectedProfileId } ?: profiles.firstOrNull() ?: HomeProfile.sample
    val scope = rememberCoroutineScope()
    // remember without keys runs ensureRegistered once, when this call enters composition, and not
    // on later recompositions.
    remember { ProfileSymbols.ensureRegistered() }

    // A non-null value is the profile waiting for delete confirmation. requestDeleteProfile sets
    // it, confirmDeleteProfile clears it after a successful delete, and DeleteConfirmationSlot
    // reads it.
    val deleteConfirmationProfile = remember { mutableStateOf<HomeProfile?>(null) }
    // Re-entry guard read by confirmDeleteProfile, so a second confirm tap during a running delete
    // does nothing.
    val isDeletingProfile = remember { mutableStateOf(false) }
    // Family members can be added while members.size is below this count. It starts at 3 and grows
    // only through SlotShopSheet's onGranted. As remembered state it starts again at 3 whenever
    // this call re-enters composition.
    var slotCount by remember { mutableIntStateOf(3) }
    var showSlotShop by remember { mutableStateOf(false) }
    // A non-null AskFlow is shown by AskFlowPresenter at the end of the box. Dismissing it writes
    // null back.
    val askFlow = remember { mutableStateOf<AskFlow?>(null) }
    val readRecords by AskReadHistory.shared.records.collectAsState()
    val favoriteRecords by AskFavorites.shared.records.collectAsState()
    // Preview profiles are left out of every member-based value below: the anchor, the roster, the
    // load key, the note owners and the slot check.
    val members = profiles.filterNot { it.isPreview }
    // The current profile counts only if it is a real member. Otherwise the first member's id is
    // used, and with no members the id is null, which RecentLibraryCard later treats as the
    // experience state.
    val anchorProfileId = when {
        !profile.isPreview && members.any { it.id == profile.id } -> profile.id
        else -> members.firstOrNull()?.id
    }
    // A profile whose role equals ProfileRole.me.rawValue wins, chosen by HomeProfile.earliest.
    // When that yields null, the profile with anchorProfileId is used, so the anchor is null only
    // when no member matches either way.
    val anchor = HomeProfile.earliest(members.filter { it.role == ProfileRole.me.rawValue })
        ?: members.firstOrNull { it.id == anchorProfileId }
    // Everyone except the anchor, or an empty list when there is no anchor.
    val familyMembers = anchor?.let { current -> members.filterNot { it.id == current.id } }.orEmpty()
    // The anchor always comes first, followed by at most five other members, so the roster holds
    // at most six profiles. For example, eight members give the anchor plus the first five others.
    val rosterProfiles = anchor?.let { current -> listOf(current) + familyMembers.take(5) }.orEmpty()
    // The dash stands in for "no anchor", so the key still changes when an anchor first appears.
    val profileRefreshId = (anchor?.id ?: "-")
    // Adding, removing or reordering members changes this comma-joined string and so restarts the
    // load below.
    val serverProfileKey = members.joinToString(",") { it.id }
    // Signing in or switching accounts changes the identity id, and a missing session gives an
    // empty string.
    val rosterAccountKey = userSession?.identityId.orEmpty()
    // A change in any of the three key parts cancels the running load coroutine and starts a new
    // one with fresh values.
    LaunchedEffect("$profileRefreshId|$serverProfileKey|$rosterAccountKey") {
        // The board gets the anchor, all non-preview members and the user session. The roster
        // scene, personMeta and the bonds all read from it afterwards.
        board.load(anchor, members, userSession)
    }
    // Clears the message after a while unless it was replaced in the meantime.
    LaunchedEffect(homeContext) {
        // A null message needs no clearing, so the effect ends at once.
        val message = homeContext ?: return@LaunchedEffect
        // A new homeContext restarts this effect and cancels the pending delay. Only a message
        // that stays unchanged for 2.4 seconds reaches the clear call.
        delay(2_400)
        if (homeContext == message) onContextMessage(null)
    }

    // Note owners: every server profile plus the local guest.
    val shelfIDs: List<String> = members.map { it.id } + "guest-local"
    // Rebuilt only when one of the callbacks or the store changes identity. Callers that pass
    // fresh lambdas on each recomposition therefore get a new ShelfActions each time. Editing a
    // mood only sets store.pendingEditNoteID; opening the editor is left to whoever watches that
    // field.
    val state = remember(onOpenTool, onOpenProfileTool, onOpenProfileArchive, onOpenFamilyArchive, onPlayPodcastEpisode, store) {
        ShelfActions(
            onOpenTool = onOpenTool,
            onOpenToolWithContext = onOpenProfileTool,
            onOpenBiography = onOpenProfileArchive,
            onOpenFamilyArchive = onOpenFamilyArchive,
            onPlayPodcast = onPlayPodcastEpisode,
            onEditMood = { store.pendingEditNoteID = it },
        )
    }
    // Collected as state, so recording or removing a light interaction recomputes the shelf rows.
    val lightRecords by appLightStore.records.collectAsState()

    // Read-history items come first and favorites after them. The "ask-read-" and "ask-fav-"
    // prefixes keep the ids distinct when the same record appears in both lists.
    val shelfItems: List<ShelfItem> = readRecords.map { record ->
        ShelfItem(
            "ask-read-${record.id}",
            ShelfKind.Read,
            null,
            record.card.title,
            {
                /**
                 * Each remove logs its click before mutating the shared store, and the store's
                 * flow then recomposes the shelf without the record.
                 */
                Analytics.click("ask_history_remove")
                AskReadHistory.shared.remove(record.id)
            },
            { askFlow.openAskRecord(record, readRecords, isRecentSource = true) },
        )
    } + favoriteRecords.map { record ->
        ShelfItem(
            "ask-fav-${record.id}",
            ShelfKind.Favorite,
            null,
            record.card.title,
            {
                Analytics.click("ask_favorite_remove")
                AskFavorites.shared.remove(record.id)
            },
            { askFlow.openAskRecord(record, favoriteRecords, isRecentSource = false) },
        )
    }
    // Notes from every owner in shelfIDs are concatenated in that order, ending with the guest
    // notes.
    val shelfNotes = shelfIDs.flatMap { id -> store.notes(id) }
    val aiActivities = timelineViewModel.activities
    // Every source, the members, the anchor id and the action set go to ProfileHubShelf.rows. Its
    // result is the only shelf data RecentLibraryCard receives.
    val shelfRows = ProfileHubShelf.rows(
        shelfNotes,
        lightRecords,
        aiActivities,
        podcastHistory,
        members,
        anchorProfileId,
        state,
        shelfItems,
    )

    // Built from the current episode, its progress and play state, the history and a fallback
    // episode. A null result hides the next-step card entirely.
    val nextStep = ProfileHubNextStep.of(currentPodcastEpisode, podcastProgress, isPodcastPlaying, podcastHistory, fallbackPodcastEpisode)

    val safe = LocalAppSafeInsets.current
    val density = LocalDensity.current
    val scroll = rememberScrollState()
    // The stretch state reads the same scroll state, so pulling past the top stretches the roster
    // scene.
    val topPull = rememberTopPullStretch(scroll)
    // Quantized to eighths so the app bar only updates on 0.125 progress steps.
    val appBarProgress by remember(density) {
        // derivedStateOf makes the top bar recompose only when the quantized value changes, not on
        // every scrolled pixel.
        derivedStateOf {
            // Progress runs from 0 at 80 dp scrolled to 1 at 150 dp. For example, 115 dp gives
            // 35/70 = 0.5, exactly 4/8. 100 dp gives 0.2857, times 8 is 2.29, which rounds to 2
            // and gives 0.25.
            val rawProgress = (((scroll.value / density.density) - 80f) / 70f)
                .coerceIn(0f, 1f)
            (rawProgress * 8f).roundToInt() / 8f
        }
    }

    // BoxWithConstraints exposes maxWidth for the compact check, and as a box it stacks its
    // children. Everything after the column draws over the scrolling content.
    BoxWithConstraints(
        modifier = modifier
            .fillMaxSize()
            .background(BiographyStyle.paperDeep),
    ) {
        // Widths below 330 dp tighten the spacing between the cards from 14 dp to 10 dp.
        val compact = maxWidth < 330.dp
        // The bottom padding adds the safe inset plus 24 dp, so the last card clears the system
        // bar and the toast area.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scroll)
                .padding(bottom = safe.bottom + 24.dp),
            verticalArrangement = Arrangement.spacedBy(if (compact) 10.dp else 14.dp),
        ) {
            // Gets the anchor-first roster, not all members. The current profile is passed
            // separately so the people sheet can mark it.
            ProfileHubStoryRoster(
                members = rosterProfiles,
                board = board,
                today = today,
                pull = topPull,
                activeProfile = profile,
                anchor = anchor,
                onOpenBiography = onOpenProfileArchive,
                onOpenFamilyArchive = onOpenFamilyArchive,
                onSelectProfile = { chosen -> selectProfile(profile, session, onContextMessage, chosen) },
                onCreateProfile = onCreateProfile,
                onAddFamilyMember = {
                    // Members beyond the current allowance go through the slot shop.
                    if (members.size < slotCount) onCreateRelationship() else showSlotShop = true
                },
                onDeleteMember = { member -> deleteConfirmationProfile.requestDeleteProfile(member, session, onContextMessage) },
            )
            // Draws nothing when nextStep is null, so the column spacing closes up around it.
            ProfileHubNextStepCard(
                nextStep = nextStep,
                onPlayPodcast = onPlayPodcastEpisode,
            )
            // activeProfileId is the anchor id, so null means there are no real members.
            // onOpenBiography opens the selected profile, not the anchor.
            RecentLibraryCard(
                rows = shelfRows,
                activeProfileId = anchorProfileId,
                activities = timelineViewModel.activities,
                onOpenFamilyArchive = onOpenFamilyArchive,
                timelineViewModel = timelineViewModel,
                onOpenTool = onOpenTool,
                onPlayPodcast = onPlayPodcastEpisode,
                onOpenBiography = { onOpenProfileArchive(profile) },
            )
        }

        // Drawn after the column so it sits on top. Its alpha follows the quantized scroll
        // progress.
        TopBar(alpha = appBarProgress, topInset = safe.top, onSettingsClick = onOpenSettingsSidebar)

        // onGranted adds the gained slots, closes the sheet and reports the grant through the
        // context message, which the toast below then shows.
        SlotShopSheet(
            visible = showSlotShop,
            currentSlots = slotCount,
            onGranted = { gained ->
                slotCount += gained
                showSlotShop = false
                onContextMessage("兑换已生效，已获得 $gained 个入口位。")
            },
            onDismiss = { showSlotShop = false },
        )
        // Receives both state holders, so the confirmation shown there can run
        // confirmDeleteProfile and close itself.
        DeleteConfirmationSlot(
            deleting = deleteConfirmationProfile.value,
            scope = scope,
            session = session,
            model = timelineViewModel,
            onActionMessageChange = onContextMessage,
            isDeletingProfile = isDeletingProfile,
            deleteConfirmationProfile = deleteConfirmationProfile,
        )
        TopBarProfileActionToast(
            text = homeContext,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = safe.bottom + 24.dp),
        )
        // Dismissal writes null into askFlow, which removes the presented flow on the next
        // recomposition.
        AskFlowPresenter(askFlow.value, profile, { askFlow.value = null })
    }
}

private val MutableState<HomeProfile?>.deleteConfirmationProfile: HomeProfile?
    get() = this.value

/**
 * Read and write the deleting flag for confirmDeleteProfile's re-entry guard.
 */
private val MutableState<Boolean>.isDeleting: Boolean
    get() = this.value

private fun MutableState<Boolean>.setDeleting(deleting: Boolean) {
    value = deleting
}

private val MutableState<ShelfKind>.shelfKind: ShelfKind
    get() = this.value

private val MutableIntState.currentShelfIndex: Int
    get() = this.intValue

private val MutableState<Boolean>.isSheetVisible: Boolean
    get() = this.value

private fun MutableState<Boolean>.setSheetVisible(visible: Boolean) {
    value = visible
}

private val MutableState<AskFlow?>.askFlow: AskFlow?
    get() = this.value

private val MutableState<Boolean>.isAskOpen: Boolean
    get() = this.value

private fun MutableState<Boolean>.setAskOpen(open: Boolean) {
    value = open
}

/**
 * Passes the text straight to the callback. Every status message in this file goes out through
 * this call.
 */
internal fun showMessage(onActionMessageChange: (String) -> Unit, value: String) { onActionMessageChange.invoke(value) }

internal fun selectProfile(
    currentProfile: HomeProfile,
    session: AppSession,
    onActionMessageChange: (String) -> Unit,
    profile: HomeProfile,
) {
    // Choosing the profile that is already current does nothing, so no switch message appears.
    if (profile.id == currentProfile.id) return
    // The session owns the selection. Its selectedProfileId flow then recomposes ProfileHubView
    // with the new profile.
    session.selectProfile(profile)
    // The message becomes homeContext through the callback and so shows in the toast.
    showMessage(onActionMessageChange, "已切换到" + profile.name)
}

internal fun MutableState<HomeProfile?>.requestDeleteProfile(
    profile: HomeProfile,
    session: AppSession,
    onActionMessageChange: (String) -> Unit,
) {
    // A non-null message means the session refuses this delete. The message is shown and the
    // pending profile stays unchanged, so no confirmation opens.
    val unavailableMessage = session.profileDeleteUnavailableMessage(profile)
    if (unavailableMessage != null) {
        showMessage(onActionMessageChange, unavailableMessage)
        return
    }
    // Setting the pending profile is what makes DeleteConfirmationSlot show the confirmation.
    value = profile
}

internal fun MutableState<HomeProfile?>.confirmDeleteProfile(
    profile: HomeProfile,
    scope: CoroutineScope,
    isDeletingProfile: MutableState<Boolean>,
    session: AppSession,
    timelineActivityViewModel: HomeTimelineActivityViewModel,
    onActionMessageChange: (String) -> Unit,
) {
    // While a delete runs, further confirms return at once, so deleteProfile never runs twice in
    // parallel from this state.
    if (isDeletingProfile.isDeleting) return
    isDeletingProfile.setDeleting(true)
    // Runs in the caller's scope. If that scope is cancelled, the delete coroutine is cancelled
    // with it.
    scope.launch {
        try {
            // Everything after this line runs only if the delete returns without throwing.
            session.deleteProfile(profile)
            isDeletingProfile.setDeleting(false)
            // Clearing the pending profile closes the confirmation only after a successful delete.
            value = null
            // Reloads the timeline with the current user session, so activities of the deleted
            // profile leave the shelf and the timeline.
            timelineActivityViewModel.loadIfNeeded(session.userSession.value, true)
            showMessage(onActionMessageChange, "已删除档案")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            isDeletingProfile.setDeleting(false)
            showMessage(onActionMessageChange, e.message ?: "")
        }
    }
}

// Opens the given record together with every record after it; slide cards open in the reader.
internal fun MutableState<AskFlow?>.openAskRecord(
    record: AskReadRecord,
    records: List<AskReadRecord>,
    isRecentSource: Boolean,
) {
    // A record that is no longer in the list (for example, removed between drawing and tapping)
    // opens nothing.
    val startIndex = records.indexOfFirst { it.id == record.id }
    if (startIndex < 0) return
    // Keeps the tapped record and everything after it. Tapping C in [A, B, C, D] gives the cards
    // [C, D].
    val sequence = records.drop(startIndex).map { it.card.asCard }
    val first = sequence.firstOrNull() ?: return
    // The first card decides the mode. A slide card opens the reader over the whole sequence, and
    // the second reader argument always supplies an empty list.
    if (first.slide != null) {
        value = AskFlow(
            AskFlow.Kind.Reader(
                sequence,
                { emptyList<AskCard>() },
            ),
        )
    } else {
        // Only a non-slide card opened from read history is recorded again. Favorites and reader
        // openings leave read history unchanged.
        if (isRecentSource) AskReadHistory.shared.record(first)
        // A non-slide card opens alone, even when later records follow it in the list.
        value = AskFlow(AskFlow.Kind.Card(first))
    }
}

private fun MutableState<AskFlow?>.openRecentAskRecord(record: AskReadRecord, records: State<List<AskReadRecord>>) {
    openAskRecord(record, records.value, isRecentSource = true)
}

private fun MutableState<AskFlow?>.openSavedAskRecord(record: AskReadRecord, records: State<List<AskReadRecord>>) {
    openAskRecord(record, records.value, isRecentSource = false)
}

/**
 * A fixed-size frame holds the stretchable family scene and the caption. The caption's create and
 * add chips call onEdit and onShare, which ProfileHubStoryRoster fills with the create-profile and
 * add-member callbacks.
 */
@Composable
private fun SceneBlock(
    width: Dp,
    height: Dp,
    stretch: () -> Float,
    profiles: List<HomeProfile>,
    featured: List<HomeProfile>,
    members: List<FamilyArchiveScene.Member>,
    bonds: List<FamilyArchiveScene.Bond>,
    climate: FamilyArchiveScene.Climate,
    profile: HomeProfile,
    time: LocalDateTime,
    onSelectName: (String) -> Unit,
    onOpen: () -> Unit,
    onEdit: () -> Unit,
    onShare: () -> Unit,
) {
    // The scene animates only while the app content is active and the
    // system does not ask for reduced motion.
    val active = LocalAppContentIsActive.current && !rememberReduceMotion()
    // The outer box keeps the layout size fixed. Only the inner box stretches on pull, so the
    // caption stays pinned to the unstretched bottom edge.
    Box(modifier = Modifier.size(width, height), contentAlignment = Alignment.TopStart) {
        // pull-to-stretch: the whole scene grows as a unit.
        Box(
            modifier = Modifier
                .size(width, height)
                .pullStretchScene(height, stretch),
            contentAlignment = Alignment.TopStart,
        ) {
            // Tapping a figure reports its profile id through onSelectName, and tapping empty
            // ground calls onOpen. The animated flag is the active value computed above.
            FamilyArchiveSceneView(
                members = members,
                bonds = bonds,
                width = width,
                height = height,
                climate = climate,
                onSlotTap = onSelectName,
                onEmptyTap = onOpen,
                time = time,
                animated = active,
            )
            // The fade overlay sits inside the stretched box so it grows with the scene. For a 380
            // dp scene it is clear down to about 220 dp and reaches solid paperDeep at 380 dp, so
            // the caption text stays legible.
            Box(
                modifier = Modifier
                    .size(width, height)
                    .background(
                        Brush.verticalGradient(
                            colorStops = arrayOf(
                                0.0f to Color.Transparent,
                                0.58f to Color.Transparent,
                                0.78f to BiographyStyle.paperDeep.copy(alpha = 0.55f),
                                1.0f to BiographyStyle.paperDeep,
                            ),
                        ),
                    ),
            )
        }
        // Placed outside the stretching box, aligned bottom-start, with 24 dp side and 14 dp
        // bottom padding.
        SceneCaption(
            entries = profiles,
            extras = featured,
            profile = profile,
            onCreate = onEdit,
            onAdd = onShare,
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(horizontal = 24.dp)
                .padding(bottom = 14.dp),
        )
    }
}

@Composable
private fun SceneCaption(
    entries: List<HomeProfile>,
    extras: List<HomeProfile>,
    profile: HomeProfile,
    onCreate: () -> Unit,
    onAdd: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Bottom,
    ) {
        // weight(1f) gives the text column all width left over after the chip and spacer, so a
        // long title shrinks or wraps instead of pushing the chip off.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            // The title depends on the profile and the number of entries. The soft paper shadow
            // converts 8 dp into pixels, because Shadow takes its blur radius in pixels.
            // ShrinkText may scale the title down to 80 percent.
            ShrinkText(
                ProfileHubCaptionWords.title(profile, entries.size),
                TodayType.serif(17f, bold = true).copy(
                    shadow = Shadow(
                        color = BiographyStyle.paperDeep.copy(alpha = .9f),
                        blurRadius = with(LocalDensity.current) { 8.dp.toPx() },
                    )
                ),
                BiographyStyle.ink,
                minScale = .8f,
            )
            // The subtitle is built from the total count and the extras count.
            // ProfileHubStoryRoster passes every roster profile but the first as extras.
            Text(
                ProfileHubCaptionWords.sub(entries.size, extras.size),
                color = BiographyStyle.ink.copy(alpha = .9f),
                style = TodayType.serif(13f).copy(
                    shadow = Shadow(
                        color = BiographyStyle.paperDeep.copy(alpha = .9f),
                        blurRadius = with(LocalDensity.current) { 8.dp.toPx() },
                    )
                ),
            )
        }
        Spacer(Modifier.width(12.dp))
        // With no entries the chip offers to create a first profile; otherwise it offers to add
        // one more person.
        if (entries.isEmpty()) {
            CaptionChip("先建一份档案", "square.and.pencil", onCreate)
        } else {
            CaptionChip("加一位", "plus", onAdd)
        }
    }
}

@Composable
private fun CaptionChip(label: String, icon: String, onClick: () -> Unit) {
    // The semantics description goes through ChineseScript.display, and the visible label is drawn
    // by the app's own Text.
    Row(
        Modifier
            .semantics { contentDescription = ChineseScript.display(label) }
            .pressable(onClick = onClick)
            .background(BiographyStyle.paper.copy(alpha = .92f), CircleShape)
            .border(.6.dp, BiographyStyle.hair, CircleShape)
            .padding(horizontal = 11.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SFSymbolIcon(icon, 10.dp, BiographyStyle.ink, weight = FontWeight.Bold)
        Text(label, color = BiographyStyle.ink, maxLines = 1, style = TodayType.serif(12.5f, bold = true))
    }
}

/**
 * The bar box is the status inset plus the bar height, and the scrim extends below it by
 * InkTopBarScrimMetrics.fadeHeight.
 */
@Composable
private fun TopBar(alpha: Float, topInset: Dp, onSettingsClick: () -> Unit) {
    val statusInset = topInset
    val headerHeight = AppTopBarMetrics.height + statusInset
    val scrimHeight = headerHeight + InkTopBarScrimMetrics.fadeHeight
    // The title and the scrim share the alpha value, so both are invisible until the user has
    // scrolled past 80 dp.
    Box(
        Modifier
            .fillMaxWidth()
            .height(scrimHeight),
        contentAlignment = Alignment.TopStart,
    ) {
        // Solid behind the bar, then fading out over the scrim's extra height.
        Box(
            Modifier
                .fillMaxWidth()
                .height(scrimHeight)
                .alpha(alpha)
                .background(
                    Brush.verticalGradient(
                        0f to BiographyStyle.paperDeep,
                        (headerHeight / scrimHeight) to BiographyStyle.paperDeep,
                        1f to BiographyStyle.paperDeep.copy(alpha = 0f),
                    ),
                ),
        )
        Row(
            Modifier
                .padding(top = statusInset)
                .padding(horizontal = AppTopBarMetrics.horizontalPadding)
                .height(AppTopBarMetrics.height)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Fades in with the scroll progress; the settings button next to it stays visible at
            // every scroll position.
            Text(
                "我的",
                color = BiographyStyle.ink,
                style = TodayType.serif(17f, bold = true),
                modifier = Modifier.alpha(alpha),
            )
            Spacer(Modifier.weight(1f))
            // Logs the click before opening the sidebar. Because progress moves in eighths,
            // solidIcon first becomes true at 0.625, after about 124 dp of scroll.
            InkTopBarBackButton(
                onClick = {
                    Analytics.click("top_bar_open_settings")
                    onSettingsClick()
                },
                contentDescription = "设置与账号",
                glyph = InkGlyphKind.Settings,
                solidIcon = alpha > 0.5f,
            )
        }
    }
}

/**
 * People and Entries are always present. Next needs hasNext, and Shelf needs members or rows. For
 * example, (false, false, true) yields People, Entries, Shelf.
 */
fun profileHubSheets(
    hasNext: Boolean,
    hasMembers: Boolean,
    hasRows: Boolean,
): List<ProfileHubSheet> = buildList {
    add(ProfileHubSheet.People)
    add(ProfileHubSheet.Entries)
    if (hasNext) add(ProfileHubSheet.Next)
    if (hasMembers || hasRows) add(ProfileHubSheet.Shelf)
}

/**
 * The card frame shared by every hub section. RecentLibraryCard passes 12 dp of vertical padding
 * instead of the default 18 dp.
 */
@Composable
private fun Sheet(
    verticalPadding: Dp = 18.dp,
    content: @Composable ColumnScope.() -> Unit,
) {
    val shape = ContinuousRoundedRectShape(BiographyStyle.pageRadius)

    // The shadow comes before the clip so it is drawn outside the rounded shape. The clip comes
    // before the background and border so both follow the rounded corners.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .iosShadow(
                hex("2B2A52", 0.07f),
                14.dp,
                0.dp,
                6.dp,
                shape,
            )
            .clip(shape)
            .background(BiographyStyle.paper)
            .border(0.8.dp, white(0.7f), shape)
            .padding(horizontal = 18.dp, vertical = verticalPadding),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
        content = content,
    )
}

@Composable
private fun Heading(
    text: String,
    modifier: Modifier = Modifier,
) {
    // IntrinsicSize.Min sets the box height from the text's intrinsic height, so the accent bar's
    // fillMaxHeight cannot grow taller than the text.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min),
        contentAlignment = Alignment.TopStart,
    ) {
        // Thin accent bar along the leading edge, as tall as the text.
        Box(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .fillMaxHeight()
                .width(2.5.dp)
                .background(BiographyStyle.ink3.copy(alpha = 0.6f), CircleShape),
        )
        // The 12 dp start padding leaves room for the 2.5 dp accent bar.
        Text(
            text = text,
            modifier = Modifier.padding(start = 12.dp),
            color = BiographyStyle.ink3,
            style = TodayType.serif(13f).withLineSpacing(4f),
        )
    }
}

// Draws the people sheet: its kicker, the empty-state intro with the create button, or the
// list of people with the add-member button and the family archive link.
@Composable
internal fun PeopleSheet(
  number: Int,
  total: Int,
  people: List<HomeProfile>,
  selectedId: String,
  activeBoard: ProfileHubBoard,
  onSelect: (HomeProfile) -> Unit,
  onFamilyArchive: () -> Unit,
  onCreateProfile: () -> Unit,
  onAddFamilyMember: () -> Unit,
  onEdit: (HomeProfile) -> Unit,
  onRemove: (HomeProfile) -> Unit,
) {
  // The kicker title switches with the empty state, so the heading already tells a new user to
  // create a profile.
  BiographyKicker(number, total, if (people.isEmpty()) "建一份你的档案" else "家里的人", false)
  // With no people, only the intro, the benefits and the create button are drawn. The early return
  // skips the list and the add-member row.
  if (people.isEmpty()) {
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
      Text(
        "填一次生日，下面这些就都按你自己的情况来：",
        color = BiographyStyle.ink2,
        style = TodayType.serif(14f).withLineSpacing(4f),
      )
      Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        BenefitLine("每天一份参考", "今天适合做什么、要留意什么")
        BenefitLine("你的小传", "一页专门讲你自己")
        BenefitLine("和家人合一合", "放在一起看，相处起来合不合")
      }
      // Logs the click, then starts profile creation through the caller's callback.
      BiographySealButton(
        title = "建我的档案",
        symbol = "plus",
        onClick = { Analytics.click("people_sheet_create_profile"); onCreateProfile() },
      )
      Text("只问几个问题，不用注册登录。", color = BiographyStyle.ink3, style = TodayType.serif(12f))
    }
    return
  }

  Column(verticalArrangement = Arrangement.Top) {
    // PersonRow receives onSelect as its read action, onEdit as its set-current action and
    // onRemove as its delete action. From ProfileHubStoryRoster these are onOpenBiography,
    // onSelectProfile and onDeleteMember.
    people.forEachIndexed { index, profile ->
      PersonRow(profile, profile.id == selectedId, activeBoard, onSelect, onEdit, onRemove)
      // Hairlines go only between rows, so three people get two dividers.
      if (index < people.size - 1) {
        Box(Modifier.fillMaxWidth().height(0.6.dp).background(BiographyStyle.hair))
      }
    }
  }

  Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
    // Takes the remaining width of the row. Its action goes to onAddFamilyMember, which in
    // ProfileHubView checks the slot count.
    BiographySealButton(
      title = "加一位家人",
      modifier = Modifier.weight(1f),
      symbol = "plus",
      false,
      onClick = { Analytics.click("people_sheet_add_family_member"); onAddFamilyMember() },
    )
    // The family archive link appears only with two or more people in the list.
    if (people.size >= 2) {
      Box(
        modifier = Modifier
          .semantics(mergeDescendants = false) { contentDescription = ChineseScript.display("看一家人的图谱") }
          .pressable { Analytics.click("people_sheet_open_family_archive"); onFamilyArchive() }
          .height(44.dp)
          .padding(horizontal = 6.dp),
        contentAlignment = Alignment.Center,
      ) {
        Text("看图谱 ›", color = BiographyStyle.ink2, maxLines = 1, style = TodayType.serif(15f, bold = true))
      }
    }
  }
}

// A benefit row: a small vermilion dot, a single-line serif title and a shrinking value.
@Composable
private fun BenefitLine(title: String, value: String) {
    // The value uses weight with fill = false, so it takes only the width it needs and shrinks to
    // at least 80 percent when space runs out.
    Row(modifier = Modifier, horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(modifier = Modifier.size(5.dp).background(BiographyStyle.vermilion.copy(alpha = 0.75f), CircleShape))
        Text(title, color = BiographyStyle.ink, maxLines = 1, style = TodayType.serif(15.0f, bold = true))
        ShrinkText(value, style = TodayType.serif(13.0f), color = BiographyStyle.ink3, modifier = Modifier.weight(1.0f, fill = false), 0.8f)
    }
}

// One row of the profile list: seal or avatar, name, role, meta line and a
// "set as current" button; tapping opens the biography, long press shows a menu.
@Composable
private fun PersonRow(
    profile: HomeProfile,
    isCurrent: Boolean,
    board: ProfileHubBoard,
    onRead: (HomeProfile) -> Unit,
    onSetCurrent: (HomeProfile) -> Unit,
    onDelete: (HomeProfile) -> Unit,
) {
    // A null figure style switches the avatar to an initial in a tinted circle, and personMeta
    // then drops the measure-word part.
    val style = BiographyFigureStyle.forProfile(profile)
    Row(
        Modifier.fillMaxWidth().padding(vertical = 11.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only this inner row opens the biography on tap and the menu on long press. The
        // set-current button beside it stays a separate target.
        Row(
            Modifier
                .weight(1f)
                .semantics { contentDescription = ChineseScript.display("看" + profile.name + "的小传") }
                .appTapOrLongPressMenu({ onRead(profile) }, profile.getRoleLabel() ?: "档案", profile.name) {
                    // The current profile's menu has two actions. Every other profile also gets
                    // set-current first, for three in all.
                    buildList {
                        if (!isCurrent) {
                            add(AppActionItem("设为当前", "checkmark.circle") { onSetCurrent(profile) })
                        }
                        add(AppActionItem("看小传", "book.closed") { onRead(profile) })
                        add(AppActionItem("删除这份档案", "trash", AppActionRole.Destructive) { onDelete(profile) })
                    }
                },
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (style != null) {
                BiographyFigureSeal(style, 38.dp)
            } else {
                Box(
                    Modifier.size(38.dp).background(hex("EBE4D6"), CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    // take(1) keeps only the first character of avatarText, and gives empty text
                    // when avatarText is empty.
                    VerbatimText(
                        profile.avatarText.take(1),
                        color = BiographyStyle.ink2,
                        style = TodayType.serifFixed(15f, true),
                    )
                }
            }
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // weight(1f) lets the name absorb all spare width and end in an ellipsis, so
                    // the role label and the current badge always stay visible.
                    Text(
                        profile.name,
                        Modifier.weight(1f),
                        color = BiographyStyle.ink,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = TodayType.serif(16f, true),
                    )
                    // A profile with no role label shows no label here.
                    profile.getRoleLabel()?.let { roleLabel ->
                        Text(
                            roleLabel,
                            color = BiographyStyle.ink3,
                            maxLines = 1,
                            style = TodayType.serifFixed(11f),
                        )
                    }
                    // The bordered vermilion badge marks the profile whose id matches selectedId.
                    if (isCurrent) {
                        Text(
                            "当前",
                            Modifier
                                .border(0.8.dp, BiographyStyle.vermilion.copy(alpha = 0.7f), RoundedCornerShape(3.dp))
                                .padding(6.dp, 2.dp),
                            color = BiographyStyle.vermilion,
                            style = TodayType.serifFixed(10f, true),
                        )
                    }
                }
                // Kept to one line with an ellipsis, because it joins several parts.
                Text(
                    personMeta(profile, style, board),
                    color = BiographyStyle.ink3,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = TodayType.serif(12.5f),
                )
            }
            InkGlyph(InkGlyphKind.Forward, iconSize = 11.dp, color = BiographyStyle.ink3)
        }
        // Shown only for profiles that are not current. It sits outside the tap area, so it
        // changes the selection without opening the biography.
        if (!isCurrent) {
            Text(
                "设为当前",
                Modifier
                    .semantics { contentDescription = ChineseScript.display("把" + profile.name + "设为当前") }
                    .pressable {
                        Analytics.click("items_select_profile")
                        onSetCurrent(profile)
                    }
                    .background(BiographyStyle.vermilion.copy(alpha = 0.08f), CircleShape)
                    .border(0.7.dp, BiographyStyle.vermilion.copy(alpha = 0.3f), CircleShape)
                    .padding(10.dp, 6.dp),
                color = BiographyStyle.vermilion,
                maxLines = 1,
                style = TodayType.serifFixed(12f, true),
            )
        }
    }
}

// Joins the figure's measure word, today's tone (or the birth summary) into one line.
fun personMeta(p: HomeProfile, style: BiographyFigureStyle?, board: ProfileHubBoard): String {
    // Parts are joined with " · ". With a figure style and a day book you get the measure phrase
    // and today's tone. Without a style, book or birth summary the result is an empty string.
    val parts = mutableListOf<String>()
    if (style != null) {
        parts.add("一" + FamilyArchiveWords.measure(style.objectName) + style.objectName)
    }
    // The board supplies the day book once it has loaded. Until then, or if none exists, the birth
    // summary is used when it is non-empty.
    val book: TodayDayBook? = board.dayBook(p)
    if (book != null) {
        parts.add("今天「" + book.day.toneWord + "」")
    } else if (p.birthSummary.isNotEmpty()) {
        parts.add(p.birthSummary)
    }
    return parts.joinToString(" · ")
}

@Composable
private fun EntriesRow(
    onRoute: (HomeToolRoute) -> Unit,
    onFamily: () -> Unit,
    onAll: () -> Unit,
) {
    // Tool entries take their id and title from the route and call onRoute with it. The family and
    // all entries carry their own actions.
    fun entry(route: HomeToolRoute, ink: InkIconKind) = EntryItem(route.rawValue, route.title, ink,
        action = { onRoute(route) })
    // Five fixed entries, each weighted 1, so all columns have equal width whatever their titles.
    val items = listOf(
        EntryItem("family", "家庭图谱", InkIconKind.Family, onFamily),
        entry(HomeToolRoute.HomeArrangement, InkIconKind.Home),
        entry(HomeToolRoute.NamingInspiration, InkIconKind.Naming),
        entry(HomeToolRoute.DreamJournal, InkIconKind.Dream),
        EntryItem("all", "全部功能", null, onAll),
    )
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        items.forEach { item ->
            Column(
                Modifier.weight(1f).semantics { contentDescription = ChineseScript.display(item.title) }
                    .pressable { Analytics.click("entries_row_item_action"); item.action() }.padding(vertical = 4.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(7.dp),
            ) {
                Box(Modifier.height(30.dp), contentAlignment = Alignment.Center) {
                    // Only the "all" entry has no ink kind, so it alone gets the More glyph
                    // instead of a tile.
                    item.ink?.let { InkIconTile(it, Modifier, 30.dp, true) }
                        ?: com.belnorel.app.ink.InkGlyph(com.belnorel.app.ink.InkGlyphKind.More, iconSize = 22.dp, weight = InkGlyphWeight.Regular, color = BiographyStyle.ink)
                }
                ShrinkText(item.title, TodayType.serif(12.5f), BiographyStyle.ink2, minScale = 0.8f)
            }
        }
    }
}

@Composable
internal fun AllToolsPanel(onPick: (ToolListItem) -> Unit) {
    // The header stays fixed while the rows below scroll on their own state.
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(
            "全部功能",
            color = BiographyStyle.ink,
            style = TodayType.serif(17f, true),
            modifier = Modifier.padding(start = 20.dp, end = 20.dp, top = 18.dp, bottom = 10.dp)
        )
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .padding(bottom = 24.dp)
        ) {
            // Each row passes the whole item to onPick, so the receiver decides between the tool
            // route and the family archive's null route.
            allToolItems.forEach { item ->
                Row(
                    Modifier
                        .fillMaxWidth()
                        .semantics { contentDescription = ChineseScript.display("${item.title}，${item.subtitle}") }
                        .pressable { onPick(item) }
                        .padding(horizontal = 20.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(14.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(modifier = Modifier.width(30.dp), contentAlignment = Alignment.Center) {
                        InkIconTile(item.ink, tileSize = 28.dp, highlighted = true)
                    }
                    Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                        Text(item.title, color = BiographyStyle.ink, style = TodayType.serif(15f, true))
                        Text(item.subtitle, color = BiographyStyle.ink3, style = TodayType.serif(12.5f), maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                    InkGlyph(InkGlyphKind.Forward, iconSize = 11.dp, color = BiographyStyle.ink3)
                }
                // The hairline's start inset of 64 dp equals 20 dp padding plus the 30 dp icon box
                // plus 14 dp spacing, so it lines up with the title text. Every row gets one,
                // including the last.
                Box(
                    Modifier
                        .fillMaxWidth()
                        .padding(start = 64.dp)
                        .height(0.6.dp)
                        .background(BiographyStyle.hair)
                )
            }
        }
    }
}

/**
 * Converts a next step into display text. Resume keeps the real progress and play state. Featured
 * always shows zero progress and not playing.
 */
fun nextContent(step: ProfileHubNextStep): NextContent = when (step) {
    is ProfileHubNextStep.Resume -> {
        // The book name gets a " · " prefix only when it is non-empty, so an episode without one
        // shows no trailing separator.
        val book = if (step.episode.bookName.isNotEmpty()) " · ${step.episode.bookName}" else ""
        // The subtitle is the progress word followed by the book suffix. While playing, the button
        // and the accessibility text offer to return to playback instead of resuming.
        NextContent(
            episode = step.episode,
            progress = step.progress,
            playing = step.playing,
            kicker = "接着",
            subtitle = "${ProfileHubNextStep.progressWord(step.progress)}$book",
            button = if (step.playing) "回到播放" else "接着听",
            accessibility = if (step.playing) "回到正在听的节目" else "接着听这一期"
        )
    }
    is ProfileHubNextStep.Featured -> {
        val book = if (step.episode.bookName.isNotEmpty()) " · ${step.episode.bookName}" else ""
        NextContent(
            episode = step.episode,
            progress = 0.0,
            playing = false,
            kicker = "听一听",
            subtitle = "今日精选$book",
            button = "听一听",
            accessibility = "播放精选的这一期"
        )
    }
}

/**
 * horizontalSide and topGap go straight into BiographyKicker's first two arguments, the places
 * where PeopleSheet passes its number and total. ProfileHubNextStepCard passes 2 and 2.
 */
@Composable
private fun NextSheet(
    horizontalSide: Int,
    topGap: Int,
    step: ProfileHubNextStep,
    onPlayNext: (WenDaoEpisode) -> Unit
) {
    val content = nextContent(step)
    BiographyKicker(horizontalSide, topGap, content.kicker, false)
    Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The artwork gets the step's progress, which is always 0 for a featured episode.
        PodcastArtwork(
            episode = content.episode,
            size = 56.dp,
            cornerRadius = 10.dp,
            progress = content.progress
        )
        Column(
            modifier = Modifier.weight(1f),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(5.dp)
        ) {
            Text(
                text = content.episode.title,
                color = BiographyStyle.ink,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = TodayType.serif(16f, true)
            )
            ShrinkText(
                content.subtitle,
                TodayType.serif(12.5f),
                BiographyStyle.ink3,
                minScale = 0.85f
            )
        }
    }
    val shape = ContinuousRoundedRectShape(12.dp)
    // The play button is outside the info row, and tapping it hands the step's episode to
    // onPlayNext after logging the click.
    Row(
        modifier = Modifier
            .semantics {
                contentDescription = ChineseScript.display(content.accessibility)
            }
            .pressable(onClick = {
                Analytics.click("next_sheet_play_next")
                onPlayNext(content.episode)
            })
            .iosShadow(
                BiographyStyle.vermilion.copy(alpha = 0.16f),
                4.dp,
                0.dp,
                2.dp,
                shape
            )
            .height(38.dp)
            .background(BiographyStyle.vermilion.copy(alpha = 0.94f), shape)
            .padding(horizontal = 13.dp),
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The waveform icon marks an episode that is already playing; otherwise a play icon is
        // shown.
        SFSymbolIcon(
            systemName = if (content.playing) "waveform" else "play.fill",
            size = 11.dp,
            color = hex("FFF3E6"),
            weight = FontWeight.Bold
        )
        Text(
            text = content.button,
            color = hex("FFF3E6"),
            softWrap = false,
            maxLines = 1,
            style = TodayType.serif(14f, true)
        )
    }
}

// The shelf sheet lists shelf entries, kind tabs and the actions under them.
@Composable
private fun ShelfSheet(
    items: List<ShelfItem>,
    selectedKind: ShelfKind?,
    visibleCount: Int,
    isLoading: Boolean,
    isIncomplete: Boolean,
    onKindSelected: (ShelfKind?) -> Unit,
    onShowMore: (Int) -> Unit,
    onClearReads: () -> Unit,
) {
    // An empty shelf still draws the leading tab, then a waiting line while loading or the
    // empty-state text, and returns before any counting.
    if (items.isEmpty()) {
        ShelfTabs(emptyList(), null, onKindSelected)
        if (isLoading) BiographyWaitingLine("元气在翻你的记录") else {
            Text("还没有记录。你记的心情、起过的名字、看过的合卷、听过的节目，都会收在这里。", color = BiographyStyle.ink2, style = TodayType.serif(14f).withLineSpacing(4f))
        }
        return
    }
    // Per-kind counts; the only use below is checking whether the selected kind still has items.
    val counts = items.groupingBy { it.kind }.eachCount()
    val kinds = ProfileHubShelf.kinds(items)
    // A selected kind with no items left falls back to the mixed view. For example, removing the
    // last favorite while filtered to Favorite shows every kind again.
    val selected = selectedKind?.takeIf { counts[it] != null }
    val entries = ProfileHubShelf.entries(items, selected)
    // Only the first visibleCount entries are drawn. The show-more row reveals the rest.
    val rows = entries.take(visibleCount)
    // Kind tabs appear when there is more than one kind, or when Read or Favorite is present. A
    // single other kind shows only the leading tab.
    ShelfTabs(if (kinds.size > 1 || kinds.contains(ShelfKind.Read) || kinds.contains(ShelfKind.Favorite)) kinds else emptyList(), selected, onKindSelected)
    // Height changes, such as revealing more rows or switching filters, animate over 250 ms.
    Column(Modifier.animateContentSize(tween(250, easing = easeInOut))) {
        rows.forEachIndexed { index, entry ->
            ShelfEntryRow(entry, selected == null, onKindSelected)
            if (index < rows.lastIndex) Box(Modifier.fillMaxWidth().height(0.6f.dp).background(BiographyStyle.hair))
        }
    }
    // The label shows the smaller of the step and the hidden count. With a step of 5, 12 entries
    // and 10 shown, it offers 2 more, while onShowMore still adds the full step.
    if (entries.size > rows.size) Box(Modifier.fillMaxWidth().heightIn(min = 36.dp).pressable(onClick = { Analytics.click("shelf_sheet_shelf_limit"); onShowMore(ProfileHubShelf.step(selected)) }), contentAlignment = Alignment.Center) {
        Text(
            "再看${MoodJournalInsight.cn(minOf(ProfileHubShelf.step(selected), entries.size - rows.size))}条 ›",
            color = BiographyStyle.ink2,
            style = TodayType.serif(13f, true)
        )
    }
    // Clearing is offered only under the Read filter, and the tap only asks the caller to confirm.
    if (selected == ShelfKind.Read) {
        Box(
            Modifier.fillMaxWidth().heightIn(min = 36.dp).plainClickable(onClick = onClearReads),
            contentAlignment = Alignment.Center,
        ) { Text("清空看过", color = BiographyStyle.ink3, style = TodayType.serif(12f)) }
    }
    // Shown under the list when some timeline sources could not be fetched this time.
    if (isIncomplete) Text("有些记录这次没取到，下次进来再看。", color = BiographyStyle.ink3, style = TodayType.serif(12f))
}

// A leading tab for "no kind" (null), then one tab per shelf kind, over a thin hairline.
@Composable
private fun ShelfTabs(kinds: List<ShelfKind>, selected: ShelfKind?, onSelect: (ShelfKind?) -> Unit) {
    Box(Modifier.fillMaxWidth()) {
        // The tabs scroll sideways, so any number of kinds fits. The hairline is a separate box
        // pinned under them.
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(22.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The null tab always comes first and stands for the mixed view.
            ShelfTab("留下的", selected == null) { onSelect(null) }
            for (shelfKind in kinds) ShelfTab(shelfKind.title, selected == shelfKind) { onSelect(shelfKind) }
        }
        Box(
            Modifier.align(Alignment.BottomStart).fillMaxWidth().height(0.6.dp).background(BiographyStyle.hair)
        )
    }
}

@Composable
private fun ShelfTab(title: String, selected: Boolean, onClick: () -> Unit) {
    // A minimum height of 36 dp gives each tab a usable touch target even at one line of text.
    Box(
        Modifier.heightIn(min = 36.dp).semantics { contentDescription = ChineseScript.display(title) }.plainClickable(onClick = onClick),
        contentAlignment = Alignment.TopStart
    ) {
        Box(contentAlignment = Alignment.TopStart) {
            // Only the selected tab uses the bold style and full ink.
            Text(
                text = title,
                modifier = Modifier.padding(vertical = 8.dp),
                style = TodayType.serif(15.0f, selected),
                color = if (selected) BiographyStyle.ink else BiographyStyle.ink3,
                maxLines = 1,
            )
            // Underline indicator, visible only on the selected tab.
            Box(
                Modifier.align(Alignment.BottomStart).size(width = 22.dp, height = 2.dp).alpha(if (selected) 1.0f else 0.0f)
                    .background(BiographyStyle.vermilion, CircleShape)
            )
        }
    }
}

@Composable
private fun ShelfEntryRow(
    entry: ShelfEntry,
    compact: Boolean,
    onSelect: (ShelfKind) -> Unit,
) {
    // An item row opens or acts on one shelf item. An overflow row stands for the hidden items of
    // one kind.
    when (entry) {
        is ShelfEntry.Item -> {
            val item = entry.item
            val label = item.kind.title + "，" + item.text
            // Items that can be removed get tap plus a long-press menu. The single destructive
            // action's wording and icon depend on whether the item is a favorite.
            val actionModifier = if (item.remove != null) {
                Modifier.appTapOrLongPressMenu(
                    label = item.kind.title,
                    valueText = item.text,
                    onTap = {
                        Analytics.click("shelf_entry_row_item_action")
                        item.action()
                    },
                    items = {
                        listOf(
                            AppActionItem(
                                title = if (item.kind == ShelfKind.Favorite) "取消收藏" else "从看过里移除",
                                role = AppActionRole.Destructive,
                                systemImage = if (item.kind == ShelfKind.Favorite) "bookmark.slash" else "trash",
                                onClick = { item.remove() },
                            ),
                        )
                    },
                )
            } else {
                // Items without a remove action only respond to a tap.
                Modifier.pressable {
                    Analytics.click("shelf_entry_row_item_action")
                    item.action()
                }
            }
            // The accessibility label joins the kind title and the text, so the mixed view stays
            // unambiguous when the kind line is hidden.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .semantics(mergeDescendants = false) {
                        contentDescription = ChineseScript.display(label)
                    }
                    .then(actionModifier)
                    .padding(vertical = if (compact) 11.dp else 13.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // Long texts stop at two lines with an ellipsis.
                    Text(
                        text = item.text,
                        style = TodayType.serif(15f).withLineSpacing(3f),
                        color = BiographyStyle.ink,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // The kind line is shown only in the mixed view, since a filtered view already
                    // names the kind in its tab.
                    if (compact) {
                        Text(
                            text = item.kind.title,
                            style = TodayType.serif(12f),
                            color = BiographyStyle.ink3,
                        )
                    }
                }
                // The 5 dp top padding lines the arrow up with the first text line, because the
                // row aligns to the top.
                Box(modifier = Modifier.padding(top = 5.dp)) {
                    InkGlyph(
                        kind = InkGlyphKind.Forward,
                        iconSize = 11.dp,
                        color = BiographyStyle.ink3,
                    )
                }
            }
        }

        is ShelfEntry.Overflow -> {
            // The spoken label uses the raw count, while the visible text below formats the count
            // with MoodJournalInsight.cn.
            val overflowLabel = "${entry.kind.title}还有${entry.count}条，点开看这一类的全部"
            // Tapping passes the entry's kind to onSelect. In RecentLibraryCard that switches the
            // filter and resets the visible limit for that kind.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .semantics(mergeDescendants = false) {
                        contentDescription = ChineseScript.display(overflowLabel)
                    }
                    .pressable { onSelect(entry.kind) }
                    .padding(vertical = 11.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "${entry.kind.title}还有${MoodJournalInsight.cn(entry.count)}条",
                    modifier = Modifier.weight(1f),
                    style = TodayType.serif(13f, true),
                    color = BiographyStyle.ink2,
                )
                Text(
                    text = "看这一类",
                    style = TodayType.serif(12f),
                    color = BiographyStyle.ink3,
                )
                InkGlyph(
                    kind = InkGlyphKind.Forward,
                    iconSize = 11.dp,
                    color = BiographyStyle.ink3,
                )
            }
        }
    }
}

private fun readProfiles(state: androidx.compose.runtime.State<List<com.belnorel.app.core.model.HomeProfile>>): List<com.belnorel.app.core.model.HomeProfile> = state.value
private fun readText(state: androidx.compose.runtime.State<String>): String = state.value
private fun readSession(state: androidx.compose.runtime.State<UserSession>): UserSession = state.value

internal fun setSelectedProfile(state: MutableState<HomeProfile?>, profile: HomeProfile?) {
    state.value = profile
}

internal fun setShelfKind(state: MutableState<ShelfKind>, kind: ShelfKind) {
    state.value = kind
}

internal fun setIndex(state: MutableIntState, index: Int) {
    state.intValue = index
}

internal fun setAskFlow(state: MutableState<AskFlow>, flow: AskFlow) {
    state.value = flow
}

private fun readAskRecords(state: State<List<AskReadRecord>>): List<AskReadRecord> = state.value

private fun readPendingAskRecords(state: State<List<AskReadRecord>>): List<AskReadRecord> = state.value

private fun readLightRecords(state: State<List<AppLightInteractionRecord>>): List<AppLightInteractionRecord> = state.value

internal fun readFloat(state: androidx.compose.runtime.State<Float>): Float = state.value

// Clicking an overflow entry switches the shelf filter to that entry's kind.
private fun shelfEntryOverflowClick(
    onChange: (ShelfKind) -> Unit,
    entry: ShelfEntry,
) {
    Analytics.click("shelf_entry_row_set_shelf_filter")
    onChange((entry as ShelfEntry.Overflow).kind)
}

/** The family ink scene over the roster of the anchor and up to five family members. */
@Composable
private fun ProfileHubStoryRoster(
    members: List<HomeProfile>,
    board: ProfileHubBoard,
    today: LocalDateTime,
    pull: TopPullStretchState,
    activeProfile: HomeProfile,
    anchor: HomeProfile?,
    onOpenBiography: (HomeProfile) -> Unit,
    onOpenFamilyArchive: () -> Unit,
    onSelectProfile: (HomeProfile) -> Unit,
    onCreateProfile: () -> Unit,
    onAddFamilyMember: () -> Unit,
    onDeleteMember: (HomeProfile) -> Unit,
) {
    // Profiles without a figure style are left out of the scene; only the anchor is marked.
    val sceneMembers = members.mapNotNull { p ->
        BiographyFigureStyle.forProfile(p)?.let { style ->
            FamilyArchiveScene.Member(p.id, p.name, style, p.role, p.id == anchor?.id, board.level(p))
        }
    }
    // The scene is as wide as the available width and always 380 dp tall before stretching.
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        // Provides the painter that draws the family ink art, receiving the scene data and the
        // animated flag.
        ProvideFamilyInkArt(painter = { data, animated -> FamilyInkPainterArt(data, animated) }) {
            // stretch is passed as a lambda, so pull.pullPx is read inside the stretch modifier
            // rather than here. featured is every roster profile after the first, which is the
            // anchor whenever there is one.
            SceneBlock(
                width = maxWidth,
                height = 380.dp,
                stretch = { pull.pullPx },
                profiles = members,
                featured = members.drop(1),
                members = sceneMembers,
                bonds = board.bonds(members),
                climate = board.climate,
                profile = anchor ?: activeProfile,
                time = today,
                onSelectName = { id -> members.firstOrNull { it.id == id }?.let(onOpenBiography) },
                onOpen = { if (members.isEmpty()) onCreateProfile() else onAddFamilyMember() },
                onEdit = onCreateProfile,
                onShare = onAddFamilyMember,
            )
        }
    }
    Sheet {
        // Number 1 of 2 in the kicker. selectedId is the active profile's id, and the last two
        // callbacks become the set-current and delete actions of each row.
        PeopleSheet(1, 2, members, activeProfile.id, board, onOpenBiography, onOpenFamilyArchive, onCreateProfile, onAddFamilyMember, onSelectProfile, onDeleteMember)
    }
}

/** The podcast next-step card; nothing shows without a next step. */
@Composable
private fun ProfileHubNextStepCard(
    nextStep: ProfileHubNextStep?,
    onPlayPodcast: (WenDaoEpisode) -> Unit,
) {
    // Without a next step no card is drawn, and the column leaves no gap for it.
    if (nextStep == null) return
    // Passes 2 and 2 to the kicker, after the people sheet's 1 and 2.
    Sheet { NextSheet(2, 2, nextStep, onPlayPodcast) }
}

/** Entries row with 全部功能, the 留下的 shelf and the day/week/month timeline. */
@Composable
private fun RecentLibraryCard(
    rows: List<ShelfItem>,
    activeProfileId: String?,
    activities: List<HomeTimelineActivity>,
    onOpenFamilyArchive: () -> Unit,
    timelineViewModel: HomeTimelineActivityViewModel,
    onOpenTool: (HomeToolRoute) -> Unit,
    onPlayPodcast: (WenDaoEpisode) -> Unit,
    onOpenBiography: () -> Unit,
) {
    // null means the mixed view over every kind.
    var shelfKind by remember { mutableStateOf<ShelfKind?>(null) }
    // The visible limit starts at the step for the mixed view. A kind switch resets it, and each
    // show-more tap adds the requested count.
    var shelfLimit by remember { mutableIntStateOf(ProfileHubShelf.step(null)) }
    // Set by ShelfSheet's clear action; the dialog at the end reads it and writes it back on
    // dismissal.
    val confirmClearRead = remember { mutableStateOf(false) }
    val showsAllTools = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Built once, with Instant.now at first composition and two null arguments, and then kept for
    // as long as this card stays in composition.
    val archive = remember { Instant.now().let { SeasonArchive.make(it, SeasonSolarTermCalendar.shared.context(it), null, null) } }
    // The all entry only opens the modal. Picks inside it go through AllToolsPanelContent with the
    // same tool and family callbacks.
    Sheet(12.dp) { EntriesRow(onOpenTool, onOpenFamilyArchive) { showsAllTools.value = true } }
    Sheet(12.dp) {
        ShelfSheet(
            rows,
            shelfKind,
            shelfLimit,
            timelineViewModel.isLoading,
            timelineViewModel.hasUnavailableSources,
            { kind -> shelfKind = kind; shelfLimit = ProfileHubShelf.step(kind) },
            { count -> shelfLimit += count },
            { confirmClearRead.value = true },
        )
    }
    // isExperience is true exactly when ProfileHubView found no non-preview member, since
    // activeProfileId is then null.
    ProfileTimelineSection(
        isExperience = activeProfileId == null,
        activityViewModel = timelineViewModel,
        archive = archive,
        accentColor = BiographyStyle.vermilion,
        highlightColor = BiographyStyle.vermilionSoft,
        onOpenProfileArchive = onOpenBiography,
        onOpenTool = onOpenTool,
        onPlayPodcast = onPlayPodcast,
        activities = activities,
    )
    // The modal's presented state is the showsAllTools flag, which AllToolsPanelContent also
    // receives so it can close the modal.
    AppModal(isPresented = showsAllTools.value, onPresentedChange = { showsAllTools.value = it }) {
        BoxWithConstraints { AllToolsPanelContent(scope, onOpenTool, onOpenFamilyArchive, showsAllTools) }
    }
    // Shown while confirmClearRead is true, and the dialog content receives the same state to
    // close itself.
    AppDialog(isPresented = confirmClearRead.value, onPresentedChange = { confirmClearRead.value = it }) {
        ClearReadHistoryDialog(confirmClearRead)
    }
}
