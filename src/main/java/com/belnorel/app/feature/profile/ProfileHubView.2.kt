package com.belnorel.app.feature.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.LocalAppSession
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.model.ProfileRole
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.LocalAppSafeInsets
import com.belnorel.app.feature.ask.AskFavorites
import com.belnorel.app.feature.ask.AskReadHistory
import com.belnorel.app.feature.ask.AskReadRecord
import com.belnorel.app.feature.mindtrace.data.MoodJournalStore
import com.belnorel.app.feature.today.model.HomeToolRoute
import com.belnorel.app.feature.today.wendao.WenDaoEpisode
import com.belnorel.app.feature.tools.HomeToolEntryContext
import com.belnorel.app.shared.AppLightInteractionStore
import com.belnorel.app.shared.rememberTopPullStretch
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.time.LocalDateTime
import kotlin.math.roundToInt

@Composable
fun ProfileHubView(
    actionMessage: String?,
    onActionMessageChange: (String?) -> Unit,
    timelineActivityViewModel: HomeTimelineActivityViewModel,
    nowPlaying: WenDaoEpisode?,
    listeningHistory: List<WenDaoEpisode>,
    likedEpisodes: List<WenDaoEpisode>,
    isPlaying: Boolean,
    playbackProgress: Double,
    latestEpisode: WenDaoEpisode?,
    onOpenBiography: (HomeProfile) -> Unit,
    onOpenFamilyArchive: () -> Unit,
    onOpenTool: (HomeToolRoute) -> Unit,
    onOpenToolWithContext: (HomeToolRoute, HomeToolEntryContext) -> Unit,
    onPlayPodcast: (WenDaoEpisode) -> Unit,
    onCreateProfile: () -> Unit,
    onAddFamilyMember: () -> Unit,
    onOpenSettings: () -> Unit,
    modifier: Modifier = Modifier,
    board: ProfileHubBoard = remember { ProfileHubBoard() },
    store: MoodJournalStore = MoodJournalStore.shared,
    appLightStore: AppLightInteractionStore = AppLightInteractionStore.shared,
    today: LocalDateTime = LocalDateTime.now(),
) {
    val session = LocalAppSession.current
    val profiles by session.profiles.collectAsState()
    val selectedProfileId by session.selectedProfileId.collectAsState()
    val userSession by session.userSession.collectAsState()
    // The fallback order (selected, then first, then sample) means a profile is always available
    // even with no profiles loaded.
    val profile = profiles.firstOrNull { it.id == selectedProfileId } ?: profiles.firstOrNull() ?: HomeProfile.sample
    val scope = rememberCoroutineScope()
    // Wrapped in remember so registration runs once while this composable stays in the
    // composition.
    remember { ProfileSymbols.ensureRegistered() }

    var pendingProfileDelete by remember { mutableStateOf<HomeProfile?>(null) }
    var profileDeleteInFlight by remember { mutableStateOf(false) }
    var pendingFamilyDelete by remember { mutableStateOf<HomeProfile?>(null) }
    // The allowance starts at 3 and only grows through slot shop grants. It lives in remembered
    // state only.
    var slotCount by remember { mutableIntStateOf(3) }
    var showSlotShop by remember { mutableStateOf(false) }
    var openedAsk by remember { mutableStateOf<Pair<List<AskReadRecord>, AskReadRecord>?>(null) }
    var rosterEditing by remember { mutableStateOf(false) }
    val readRecords by AskReadHistory.shared.records.collectAsState()
    val favoriteRecords by AskFavorites.shared.records.collectAsState()
    // Preview profiles are never counted as members, so they take no slot and are never an anchor.
    val members = profiles.filterNot { it.isPreview }
    val anchorProfileId = when {
        !profile.isPreview && members.any { it.id == profile.id } -> profile.id
        else -> members.firstOrNull()?.id
    }
    // The earliest "me" profile wins. Otherwise the selected member is used, or the first member.
    // With no members the anchor is null and the roster is empty.
    val anchor = HomeProfile.earliest(members.filter { it.role == ProfileRole.me.rawValue })
        ?: members.firstOrNull { it.id == anchorProfileId }
    val familyMembers = anchor?.let { current -> members.filterNot { it.id == current.id } }.orEmpty()
    // The roster holds the anchor plus at most five family members.
    val rosterProfiles = anchor?.let { current -> listOf(current) + familyMembers.take(5) }.orEmpty()
    val profileRefreshId = (anchor?.id ?: "-")
    val serverProfileKey = members.joinToString(",") { it.id }
    val rosterAccountKey = userSession?.identityId.orEmpty()
    // One combined key reloads the board when the anchor, the set or order of member ids, or the
    // signed-in identity changes. "-" stands in when there is no anchor.
    LaunchedEffect("$profileRefreshId|$serverProfileKey|$rosterAccountKey") {
        board.load(anchor, members, userSession)
    }
    // Clears the message after a while unless it was replaced in the meantime.
    LaunchedEffect(actionMessage) {
        val message = actionMessage ?: return@LaunchedEffect
        // A new message restarts this effect, cancelling the wait so each message gets its own 2.4
        // s.
        delay(2_400)
        if (actionMessage == message) onActionMessageChange(null)
    }

    // Note owners: every server profile plus the local guest.
    val shelfIDs: List<String> = members.map { it.id } + "guest-local"
    // Rebuilt only when one of these callbacks or the store changes. Opening a note only sets the
    // store's pending edit id.
    val state = remember(onOpenTool, onOpenToolWithContext, onOpenBiography, onOpenFamilyArchive, onPlayPodcast, store) {
        ShelfActions(
            onOpenTool = onOpenTool,
            onOpenToolWithContext = onOpenToolWithContext,
            onOpenBiography = onOpenBiography,
            onOpenFamilyArchive = onOpenFamilyArchive,
            onPlayPodcast = onPlayPodcast,
            openNote = { store.pendingEditNoteID = it },
        )
    }
    val lightRecords by appLightStore.records.collectAsState()

    // The "ask-read-" and "ask-fav-" prefixes keep ids distinct when the same record is both read
    // and favorited.
    val shelfItems: List<ShelfItem> = readRecords.map { record ->
        ShelfItem(
            "ask-read-${record.id}",
            ShelfKind.Read,
            null,
            record.card.title,
            {
                Analytics.click("ask_history_remove")
                AskReadHistory.shared.remove(record.id)
            },
            { openedAsk = readRecords to record },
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
            { openedAsk = favoriteRecords to record },
        )
    }
    // Notes are concatenated per owner in the order of shelfIDs, so guest notes come last.
    val shelfNotes = shelfIDs.flatMap { id -> store.notes(id) }
    val aiActivities = timelineActivityViewModel.activities
    val shelfRows = ProfileHubShelf.rows(
        shelfNotes,
        lightRecords,
        aiActivities,
        listeningHistory,
        members,
        anchorProfileId,
        state,
        shelfItems,
    )

    val nextStep = ProfileHubNextStep.of(nowPlaying, playbackProgress, isPlaying, listeningHistory, latestEpisode)

    val safe = LocalAppSafeInsets.current
    val density = LocalDensity.current
    val scroll = rememberScrollState()
    val topPull = rememberTopPullStretch(scroll)
    // Quantized to eighths so the app bar only updates on 0.125 progress steps.
    val appBarProgress by remember(density) {
        derivedStateOf {
            // Scroll is in pixels, so it is converted to dp and the bar fades in over 80–150 dp.
            // At 100 dp the raw value is 20/70 ≈ 0.29, which rounds to 2/8 = 0.25. Keying on
            // density rebuilds the derived state when density changes.
            val rawProgress = (((scroll.value / density.density) - 80f) / 70f)
                .coerceIn(0f, 1f)
            (rawProgress * 8f).roundToInt() / 8f
        }
    }

    BoxWithConstraints(
        modifier = modifier
            .fillMaxSize()
            .background(BiographyStyle.paperDeep),
    ) {
        // Widths under 330 dp use 10 dp spacing instead of 14 dp.
        val compact = maxWidth < 330.dp
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scroll)
                .padding(top = safe.topAppBar, bottom = safe.bottomOverlay),
            verticalArrangement = Arrangement.spacedBy(if (compact) 10.dp else 14.dp),
        ) {
            ProfileHubStoryRoster(
                members = rosterProfiles,
                board = board,
                today = today,
                pull = topPull,
                activeProfile = profile,
                anchor = anchor,
                editing = rosterEditing,
                onEditingChange = { rosterEditing = it },
                onOpenSettings = onOpenSettings,
                onOpenBiography = onOpenBiography,
                onCreateProfile = onCreateProfile,
                onAddFamilyMember = {
                    // Members beyond the current allowance go through the slot shop.
                    if (members.size < slotCount) onAddFamilyMember() else showSlotShop = true
                },
                onDeleteMember = { member ->
                    if (member.id == anchor?.id) pendingProfileDelete = member else pendingFamilyDelete = member
                },
            )
            ProfileHubNextStepCard(
                nextStep = nextStep,
                compact = compact,
                onPlayPodcast = onPlayPodcast,
                onOpenTool = onOpenTool,
            )
            RecentLibraryCard(
                rows = shelfRows,
                activeProfileId = anchorProfileId,
                activities = timelineActivityViewModel.activities,
                onOpenFamilyArchive = onOpenFamilyArchive,
            )
        }

        // Placed after the column so it draws over the scrolling content.
        ProfileHubAppBar(
            progress = appBarProgress,
            onOpenSettings = onOpenSettings,
            modifier = Modifier.padding(top = safe.topAppBar),
        )

        pendingFamilyDelete?.let { target ->
            DeleteConfirmDialog(
                t = "删除历史人物",
                m = "将删除这位家庭成员的焉知与记忆。该操作无法恢复。",
                onDismiss = { pendingFamilyDelete = null },
                onConfirm = {
                    val accountId = session.userSession.value?.identityId
                    if (accountId == null) {
                        // With no signed-in account nothing is deleted and the dialog just closes.
                        // A failed delete below leaves the dialog open so it can be retried or
                        // dismissed.
                        pendingFamilyDelete = null
                    } else {
                        scope.launch {
                            board.delete(target, accountId)
                                .onSuccess { pendingFamilyDelete = null }
                                .onFailure { error ->
                                    onActionMessageChange(error.message ?: "删除失败，请稍后再试。")
                                }
                        }
                    }
                },
            )
        }
        SlotShopSheet(
            visible = showSlotShop,
            currentSlots = slotCount,
            onGranted = { gained ->
                slotCount += gained
                showSlotShop = false
                onActionMessageChange("兑换已生效，已获得 $gained 个入口位。")
            },
            onDismiss = { showSlotShop = false },
        )
        pendingProfileDelete?.let { target ->
            DeleteConfirmDialog(
                t = "移除姓名",
                m = "将同时删除该姓名下的焉知、方舟、记忆、密钥等数据。该操作无法恢复。",
                onDismiss = { if (!profileDeleteInFlight) pendingProfileDelete = null },
                onConfirm = {
                    if (!profileDeleteInFlight) {
                        // The flag is set before launching so repeated confirm taps start only one
                        // deletion, and dismissing is blocked while it runs.
                        profileDeleteInFlight = true
                        scope.launch {
                            runCatching { session.deleteProfile(target.id) }
                                .onFailure { error ->
                                    onActionMessageChange(error.message ?: "删除失败，请稍后再试。")
                                }
                            // The dialog closes and the flag resets after both success and
                            // failure. On failure the error is also shown as a message.
                            pendingProfileDelete = null
                            profileDeleteInFlight = false
                        }
                    }
                },
            )
        }
        actionMessage?.let { message ->
            ProfileHubToast(
                message = message,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = safe.bottomOverlay + 24.dp),
            )
        }
        openedAsk?.let { (records, record) ->
            AskRecordReader(
                records = records,
                initial = record,
                onDismiss = { openedAsk = null },
            )
        }
    }
}
