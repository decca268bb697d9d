/*
 * Lays out the profile hub: a scene of family members at the top, then a paper column holding the
 * shelf, board, next step, tools and a one-line footer note. Most Paper and SceneBlock events are
 * turned into writes on MutableState objects the caller owns, such as shelf filter, shelf limit,
 * clear-read confirmation and tools expansion. The caller then recomposes with the new values.
 * Callbacks are wrapped in remember so they keep the same identity across recompositions unless
 * their keys change.
 */
package com.belnorel.app.feature.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.AppSession
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.today.model.HomeToolRoute
import com.belnorel.app.feature.today.wendao.WenDaoEpisode
import com.belnorel.app.shared.TopPullStretchState
import com.belnorel.app.shell.HomeShellMetrics
import java.time.LocalDateTime

@Composable
internal fun ColumnScope.ProfileHubPaperColumn(
    pageW: Dp,
    sceneH: Dp,
    pullStretch: TopPullStretchState,
    members: List<HomeProfile>,
    painted: List<HomeProfile>,
    sceneMembers: List<FamilyArchiveScene.Member>,
    paintedBonds: List<FamilyArchiveScene.Bond>,
    climate: FamilyArchiveScene.Climate,
    anchor: HomeProfile?,
    now: LocalDateTime,
    onOpenBiography: (HomeProfile) -> Unit,
    onCreateProfile: () -> Unit,
    onAddFamilyMember: () -> Unit,
    rows: List<ShelfItem>,
    currentProfileID: String?,
    board: ProfileHubBoard,
    nextStep: ProfileHubNextStep?,
    model: HomeTimelineActivityViewModel,
    onOpenFamilyArchive: () -> Unit,
    onOpenTool: (HomeToolRoute) -> Unit,
    onPlayPodcast: (WenDaoEpisode) -> Unit,
    selectedProfile: HomeProfile?,
    session: AppSession,
    onActionMessageChange: (String?) -> Unit,
    shelfFilter: MutableState<ShelfKind>,
    shelfLimit: MutableIntState,
    confirmClearRead: MutableState<Boolean>,
    showsAllTools: MutableState<Boolean>,
    deleteConfirmationProfile: MutableState<HomeProfile?>,
) {
    // Passed as a lambda, so SceneBlock reads pullPx each time it calls it instead of receiving a
    // value fixed at this composition.
    val currentPullPx = remember(pullStretch) {
        { pullStretch.pullPx }
    }
    // Turns a profile id from the scene into a member. An id not found in members makes
    // firstOrNull return null, so onOpenBiography is not called.
    val openBiographyByProfileId = remember(members, onOpenBiography) {
        { profileId: String ->
            members.firstOrNull { it.id == profileId }?.let(onOpenBiography)
            // Without this, the lambda's last expression would be the Unit? from let, not Unit.
            Unit
        }
    }
    // Creates the first profile when none exists, otherwise adds a family member.
    val primaryMemberAction = remember(members, onCreateProfile, onAddFamilyMember) {
        {
            if (members.isEmpty()) onCreateProfile() else onAddFamilyMember()
            Unit
        }
    }
    // SceneBlock's onCreateProfile gets the branching action. onCreateProfileOnly and
    // onImportVault receive the raw callbacks unchanged.
    SceneBlock(
        pageW = pageW,
        sceneH = sceneH,
        pullPx = currentPullPx,
        members = members,
        painted = painted,
        sceneMembers = sceneMembers,
        paintedBonds = paintedBonds,
        climate = climate,
        anchor = anchor,
        now = now,
        onOpenBiography = openBiographyByProfileId,
        onCreateProfile = primaryMemberAction,
        onCreateProfileOnly = onCreateProfile,
        onImportVault = onAddFamilyMember,
    )
    val paperModifier = Modifier
        .fillMaxWidth()
        .background(BiographyStyle.paperDeep)
        .padding(bottom = HomeShellMetrics.contentBottomSpacing(true) + 36.dp)
    Column(
        modifier = paperModifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Changing the filter also resets the limit to ProfileHubShelf.step for that kind, so a
        // new filter starts from its first page instead of keeping the old count.
        val selectFilter = remember {
            { newFilter: ShelfKind ->
                shelfFilter.value = newFilter
                shelfLimit.intValue = ProfileHubShelf.step(newFilter)
            }
        }
        // Adds the argument to the current limit, e.g. a limit of 20 called with 20 becomes 40.
        val loadMoreShelf = remember {
            { totalCount: Int ->
                shelfLimit.intValue = shelfLimit.intValue + totalCount
            }
        }
        // Only raises the confirmation flag; no read items are cleared here.
        val onClearRead = remember {
            { confirmClearRead.value = true }
        }
        // Only ever sets the flag to true, so this expands the tool list but never collapses it.
        val toggleAllTools = remember {
            { showsAllTools.value = true }
        }
        // Keyed on selectedProfile, so an edit always acts on the profile selected at the latest
        // recomposition.
        val onEditProfile = remember(
            selectedProfile,
            onActionMessageChange,
            session,
        ) { profileEditAction(selectedProfile, session, onActionMessageChange) }
        val onDeleteProfile = remember(onActionMessageChange, session) {
            // The delete request receives deleteConfirmationProfile, so it works through that
            // shared state rather than deleting anything directly here.
            profileDeleteRequestAction(session, onActionMessageChange, deleteConfirmationProfile)
        }
        // Reading these values inside the Column subscribes this content to them, so a filter,
        // limit or loading change recomposes Paper with new values.
        val shelfKind = shelfFilter.value
        val shelfCount = shelfLimit.intValue
        val shelfLoading = model.isLoading
        val hasUnavailableSources = model.hasUnavailableSources
        Paper(
            rows = rows,
            members = members,
            activeProfileId = currentProfileID,
            board = board,
            nextActionCandidate = nextStep,
            shelfKind = shelfKind,
            shelfLimit = shelfCount,
            shelfLoading = shelfLoading,
            hasUnavailableSources = hasUnavailableSources,
            onShelfKindChange = selectFilter,
            onLoadMore = loadMoreShelf,
            onClearRead = onClearRead,
            onOpenBiography = onOpenBiography,
            onOpenFamilyArchive = onOpenFamilyArchive,
            onOpenTool = onOpenTool,
            onToggleAllTools = toggleAllTools,
            onPlayPodcast = onPlayPodcast,
            onCreateProfile = onCreateProfile,
            onAddFamilyMember = onAddFamilyMember,
            onEditProfile = onEditProfile,
            onDeleteProfile = onDeleteProfile,
        )
        // A fixed note kept to one line; text wider than the column is clipped without an
        // ellipsis.
        Text(
            text = "人物档案存在你的账号里；心情笔记与院子里的痕迹只存在这台手机上。设置与隐私在右上角。",
            modifier = Modifier
                .padding(horizontal = 24.dp, vertical = 0.dp)
                .padding(top = 36.dp),
            color = BiographyStyle.ink3.copy(alpha = 0.8f),
            style = TodayType.serif(11f),
            overflow = TextOverflow.Clip,
            maxLines = 1,
        )
    }
}
