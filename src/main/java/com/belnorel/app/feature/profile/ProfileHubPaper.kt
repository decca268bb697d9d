/*
 * Renders the profile hub as a vertical stack of sheets, with the kinds and order chosen by
 * profileHubSheets from three facts: whether a next step exists, whether any profiles exist and
 * whether the shelf has rows. Paper shows an optional arrival heading, then sends each sheet kind
 * to People, the entries row, the next-step sheet or the shelf sheet, passing its callbacks
 * straight through. People filters and orders the profiles by the query and the board's active id.
 * That same id decides whether a tap edits or selects a profile and which action rows appear. No
 * state is held beyond remembered derived values.
 */
package com.belnorel.app.feature.profile

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AutoStories
import androidx.compose.material.icons.outlined.DirectionsWalk
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.belnorel.app.R
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.design.easeInOut
import com.belnorel.app.feature.profile.deps.ProfileArrivalText
import com.belnorel.app.feature.today.model.HomeToolRoute
import com.belnorel.app.feature.today.wendao.WenDaoEpisode
import kotlin.ranges.coerceAtLeast

@Composable
internal fun Paper(
    rows: List<ShelfItem>,
    profiles: List<HomeProfile>,
    query: String,
    board: ProfileHubBoard,
    nextStep: ProfileHubNextStep?,
    shelfFilter: ShelfKind,
    shelfLimit: Int,
    shelfIsLoading: Boolean,
    shelfHasUnavailable: Boolean,
    onShelfFilter: (ShelfKind) -> Unit,
    onShelfMore: (Int) -> Unit,
    onShelfClearRead: () -> Unit,
    onProfileSelected: (HomeProfile) -> Unit,
    onOpenFamilyArchive: () -> Unit,
    onOpenTool: (HomeToolRoute) -> Unit,
    onShowAllTools: () -> Unit,
    onPlayPodcast: (WenDaoEpisode) -> Unit,
    onAddProfile: () -> Unit,
    onEditProfile: () -> Unit,
    onProfileAction: (HomeProfile) -> Unit,
    onProfileMore: (HomeProfile) -> Unit,
) {
    // The flags are read on every recomposition, so the sheets appear or disappear as soon as the
    // next step, the profile list or the shelf rows become empty or non-empty.
    val sheets = profileHubSheets(nextStep != null, profiles.isNotEmpty(), rows.isNotEmpty())
    // When arrivalText returns null there is no heading at all. Otherwise the value is placed
    // inside a fixed sentence.
    val arrival = ProfileArrivalText.arrivalText()?.let { "你是${it}走进这院子的。" }
    Column(
        modifier = Modifier.padding(top = 2.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
    ) {
        if (arrival != null) {
            Heading(arrival, Modifier.padding(horizontal = 24.dp).padding(top = 4.dp))
        }
        // animateContentSize with a 300 ms tween animates the column's height when sheets are
        // added or removed.
        Column(
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .animateContentSize(tween(durationMillis = 300, easing = easeInOut)),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // Only the people and next-step sheets take part in the numbering.
            val numbered = sheets.filter { it == ProfileHubSheet.People || it == ProfileHubSheet.Next }
            // Sheets render in exactly the order returned, and a kind listed twice would render
            // twice.
            for (sheet in sheets) {
                when (sheet) {
                    ProfileHubSheet.People -> Sheet {
                        People(
                            profiles,
                            query,
                            board,
                            onProfileSelected,
                            onOpenFamilyArchive,
                            onAddProfile,
                            onEditProfile,
                            onProfileAction,
                            onProfileMore,
                        )
                    }
                    // Entries and Shelf pass 12.dp to Sheet, while People and Next use Sheet's
                    // default.
                    ProfileHubSheet.Entries -> Sheet(12.dp) {
                        EntriesRow(onOpenTool, onOpenFamilyArchive, onShowAllTools)
                    }
                    ProfileHubSheet.Next -> Sheet {
                        // If the list includes Next while nextStep is null, the sheet frame is
                        // still emitted but stays empty.
                        if (nextStep != null) {
                            // The position is counted only among the numbered sheets. For example,
                            // [People, Entries, Next, Shelf] gives numbered [People, Next], so
                            // this passes index 1 and size 2. If Next were missing, indexOf would
                            // give -1, which is clamped to 0.
                            NextSheet(
                                numbered.indexOf(ProfileHubSheet.Next).coerceAtLeast(0),
                                numbered.size,
                                nextStep,
                                onPlayPodcast,
                            )
                        }
                    }
                    ProfileHubSheet.Shelf -> Sheet(12.dp) {
                        ShelfSheet(
                            rows,
                            shelfFilter,
                            shelfLimit,
                            shelfIsLoading,
                            shelfHasUnavailable,
                            onShelfFilter,
                            onShelfMore,
                            onShelfClearRead,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shows the fixed standard entry followed by the matching profiles, then rows that either edit the
 * active family or add a new one, open the archive and, when an id is active, run a member action.
 * Paper passes neither of the defaulted flags, so from there isStandardSelected is true and
 * enterPulse is false.
 */
@Composable
internal fun People(
    profiles: List<HomeProfile>,
    query: String,
    board: ProfileHubBoard,
    onProfileSelected: (HomeProfile) -> Unit,
    onOpenFamilyArchive: () -> Unit,
    onAddProfile: () -> Unit,
    onEditProfile: () -> Unit,
    onProfileAction: (HomeProfile) -> Unit,
    onProfileMore: (HomeProfile) -> Unit,
    isStandardSelected: Boolean = true,
    enterPulse: Boolean = false,
) {
    // This is null when no id is active or when no profile has that id.
    val activeProfile = profiles.firstOrNull { board.activeProfileId == it.id }
    // When the standard entry is selected, the default name wins. Otherwise a blank owner falls
    // back to the nickname string, and a missing active profile falls back to the detail label.
    val activeName = if (isStandardSelected) {
        stringResource(R.string.profile_default_name)
    } else {
        activeProfile?.owner?.ifBlank { stringResource(R.string.profile_nickname_fallback) }
            ?: stringResource(R.string.profile_detail_label)
    }
    val visibleProfiles = remember(profiles, query, activeName) {
        // The query is trimmed and lowercased, so "  Ab " matches "ab". A blank query keeps every
        // profile.
        val normalizedQuery = query.trim().lowercase()
        // activeName is tested for every profile. A query that matches the active name therefore
        // keeps the whole list.
        profiles.filter { profile ->
            normalizedQuery.isBlank() ||
                profile.owner.lowercase().contains(normalizedQuery) ||
                ProfileState.relationLabel(profile).lowercase().contains(normalizedQuery) ||
                profile.colorCode.lowercase().contains(normalizedQuery) ||
                profile.id.lowercase().contains(normalizedQuery) ||
                activeName.lowercase().contains(normalizedQuery)
        }.sortedWith(
            compareByDescending<HomeProfile> {
                // Descending on a Boolean puts the active profile first, and the rest follow in
                // ascending order of owner.
                board.activeProfileId == it.id
            }.thenBy { it.owner }
        )
    }
    // Tapping the profile that is already active opens the editor instead of selecting it again.
    val selectProfile: (HomeProfile) -> Unit = { profile ->
        if (board.activeProfileId == profile.id) onEditProfile() else onProfileSelected(profile)
    }
    SheetFrame(
        title = "已登记家庭",
        subtitle = "$activeName · ${visibleProfiles.size} 人",
    ) {
        // The empty message replaces the whole row, including the standard entry.
        if (visibleProfiles.isEmpty()) {
            EmptyMessage("没有找到匹配家庭")
        } else {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The standard entry always comes first. It shows busy and pulse only when
                // enterPulse and isStandardSelected are both true.
                PersonEntry(
                    title = stringResource(R.string.profile_default_name),
                    subtitle = stringResource(R.string.profile_default_subtitle),
                    icon = Icons.Outlined.DirectionsWalk,
                    gradient = Brush.linearGradient(
                        listOf(SeedGreen, ScriptureGreen),
                        start = Offset(52f, 20f),
                        end = Offset(310f, 204f)
                    ),
                    selected = isStandardSelected,
                    busy = enterPulse && isStandardSelected,
                    pulse = enterPulse && isStandardSelected,
                    actionLabel = "进入自己",
                    onClick = { onProfileSelected(standardProfile) },
                )
                // Listed profiles are never marked selected. The delete gesture from
                // profileEntryActions goes to onProfileMore, not to a delete callback.
                visibleProfiles.forEach { profile ->
                    PersonEntry(
                        title = profile.owner.ifBlank { "未命名" },
                        subtitle = ProfileState.relationLabel(profile),
                        icon = Icons.Outlined.AutoStories,
                        gradient = artWarmGradient,
                        selected = false,
                        busy = false,
                        pulse = false,
                        modifier = Modifier.profileEntryActions(
                            onTap = { selectProfile(profile) },
                            onDelete = { onProfileMore(profile) },
                        ),
                        actionLabel = if (board.activeProfileId == profile.id) "编辑家庭" else "进入家庭",
                        onClick = { selectProfile(profile) },
                    )
                }
            }
        }
        // Editing mode needs only a non-null id, even when no profile carries that id.
        val isEditing = board.activeProfileId != null
        RowInfo(
            title = if (isEditing) "编辑当前家庭设置" else "添加新的托管空间",
            subtitle = if (isEditing) "称呼、关系、颜色和偏好在这里更新" else "进入工作流，为新成员创建家庭",
            actionLabel = if (isEditing) "编辑" else "新建",
            onAction = if (isEditing) onEditProfile else onAddProfile,
        )
        // The count is of the filtered, visible profiles, not of every registered one.
        RowInfo(
            title = "${visibleProfiles.size} 人托管",
            subtitle = if (visibleProfiles.isEmpty()) "点右侧老式卡片添加新家庭" else "按右滑、长按或 ⋯ 操作成员",
            actionLabel = "管理",
            onAction = onOpenFamilyArchive,
        )
        // This row is always shown and uses the same archive callback as the manage row above.
        ProfileEditRow(
            title = "管理家庭档案",
            subtitle = "跳转到独立家庭档案页",
            actionLabel = "档案",
            onAction = onOpenFamilyArchive,
        )
        // The row appears only while an id is active.
        if (board.activeProfileId != null) {
            // At tap time it reads board.activeProfileId again and looks up the matching profile.
            // If none matches, onProfileAction is not called.
            ProfileEditRow(
                title = "选择成员操作",
                subtitle = "已选选中家庭时可删除当前家庭",
                actionLabel = "选择",
                onAction = {
                    board.activeProfileId
                        ?.let { activeId ->
                            profiles.firstOrNull { it.id == activeId }
                        }
                        ?.let(onProfileAction)
                },
            )
        }
    }
}
