/*
 * Draws the profile hub screen inside a constraints-aware box by stacking layers in order: a
 * two-tone background, the scrolling main content, a floating top bar, a bottom action toast, and
 * four overlays. The overlays are a delete-profile dialog, a clear-history dialog, an all-tools
 * sheet and the ask flow. The sky colour comes from the current solar term and the day phase of
 * the family archive scene. Dialog visibility is held in MutableState objects owned by the caller,
 * which this code reads to open each overlay and writes to close it. As a result, the caller's
 * other composables and this overlay code work on the same flags.
 */
package com.belnorel.app.feature.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.design.AppTheme
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.SafeInsets
import com.belnorel.app.feature.ask.AskFlowPresenter
import com.belnorel.app.feature.profile.deps.BiographyFigureStyle
import com.belnorel.app.feature.season.SeasonCal
import com.belnorel.app.feature.season.SeasonSolarTermCalendar
import com.belnorel.app.feature.today.model.HomeToolRoute
import com.belnorel.app.feature.today.wendao.WenDaoEpisode
import com.belnorel.app.ink.InkPalette
import com.belnorel.app.shared.AppDialog
import com.belnorel.app.shared.AppModal
import com.belnorel.app.shared.AppModalConfiguration
import com.belnorel.app.shared.PullStretchScrollColumn
import com.belnorel.app.shared.TopBarProfileActionToast
import com.belnorel.app.shell.HomeShellMetrics

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Holds every value and callback the hub needs as constructor parameters and does its work only in
 * invoke. The MutableState and MutableIntState parameters belong to the caller, so writes made
 * here, such as closing the tools sheet or clearing the pending profile, show up wherever else
 * those states are read. Because nothing is remembered inside the class, a new instance built on
 * each recomposition loses no state.
 */
internal class ProfileHubBoxContent(
    private val safe: SafeInsets,
    private val painted: List<HomeProfile>,
    private val board: ProfileHubBoard,
    private val now: java.time.LocalDateTime,
    private val scroll: androidx.compose.foundation.ScrollState,
    private val pullStretch: com.belnorel.app.shared.TopPullStretchState,
    private val onOpenSettings: () -> Unit,
    private val selectedProfile: HomeProfile?,
    private val anchor: HomeProfile?,
    private val members: List<HomeProfile>,
    private val onOpenBiography: (HomeProfile) -> Unit,
    private val onCreateProfile: () -> Unit,
    private val onAddFamilyMember: () -> Unit,
    private val rows: List<ShelfItem>,
    private val currentProfileID: String,
    private val nextStep: ProfileHubNextStep?,
    private val timelineActivityViewModel: HomeTimelineActivityViewModel,
    private val onOpenFamilyArchive: () -> Unit,
    private val onOpenTool: (HomeToolRoute) -> Unit,
    private val onPlayPodcast: (WenDaoEpisode) -> Unit,
    private val session: com.belnorel.app.core.session.AppSession,
    private val onActionMessageChange: (String?) -> Unit,
    private val shelfFilter: androidx.compose.runtime.MutableState<ShelfKind>,
    private val shelfLimit: androidx.compose.runtime.MutableIntState,
    private val confirmClearRead: androidx.compose.runtime.MutableState<Boolean>,
    private val showsAllTools: androidx.compose.runtime.MutableState<Boolean>,
    private val deleteConfirmationProfile: androidx.compose.runtime.MutableState<HomeProfile?>,
    private val scrimStep: androidx.compose.runtime.State<Float>,
    private val actionMessage: String?,
    private val isDeletingProfile: androidx.compose.runtime.MutableState<Boolean>,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val askFlow: androidx.compose.runtime.MutableState<com.belnorel.app.feature.ask.AskFlow?>,
) {
                                    // Takes the BoxWithConstraintsScope so it can read the
                                    // measured size and align the toast. Children are emitted in
                                    // Box order, so each later child draws above the earlier ones:
                                    // background, then scroll content, then top bar, then toast,
                                    // then dialogs.
                                    @Composable
                                    operator fun invoke(profileHubBoxScope: BoxWithConstraintsScope) {
                                        // The full box width is used, with no inset subtracted,
                                        // and is passed down to size the main content.
                                        val availableWidth = profileHubBoxScope.maxWidth
                                        // The height left after removing the top and bottom safe
                                        // insets is the basis for the action sheet size below.
                                        val availableHeight = profileHubBoxScope.maxHeight - safe.top - safe.bottom
                                        // The sheet takes 30% of the usable height, kept between
                                        // 230dp and 280dp. For example, 800dp gives 240dp, 600dp
                                        // gives 180dp and is raised to 230dp, and 1000dp gives
                                        // 300dp and is capped at 280dp.
                                        val actionSheetHeight = (availableHeight * 0.3f).coerceIn(230.dp, 280.dp)
                                        // Turns painted profiles into scene members. Any profile
                                        // for which BiographyFigureStyle.forProfile returns null
                                        // is dropped, so presentedMembers can be shorter than
                                        // painted, or empty. A member is flagged as the anchor
                                        // only when its id equals the anchor profile's id, and its
                                        // level comes from the board.
                                        val presentedMembers = painted.mapNotNull { p ->
                                            BiographyFigureStyle.forProfile(p)?.let { style ->
                                                FamilyArchiveScene.Member(
                                                    id = p.id,
                                                    name = p.name,
                                                    style = style,
                                                    role = p.role,
                                                    isAnchor = p.id == anchor?.id,
                                                    level = board.level(p),
                                                )
                                            }
                                        }
                                        // Bonds are computed from all painted profiles, not only
                                        // those that received a figure style.
                                        val bonds = board.bonds(painted)
                                        // The board's climate is read once here, so the scene
                                        // model and the main content both get the same value.
                                        val climate = board.climate
                                        // A full scene model is built from the presented members,
                                        // the climate and the current time, but only its dayPhase
                                        // is kept here, for the sky palette.
                                        val dayPhase = FamilyArchiveScene.model(
                                            members = presentedMembers,
                                            climate = climate,
                                            now = now,
                                        ).dayPhase
                                        // Sky colour follows the current solar term and the time of day
                                        val solarTerm = SeasonSolarTermCalendar.shared
                                            .context(now.atZone(SeasonCal.zone).toInstant())
                                            .term
                                        // now is converted to an instant in the season calendar's
                                        // zone before the solar term is looked up. The palette is
                                        // keyed by the term's raw value together with the day
                                        // phase, and only its skyTop colour is used.
                                        val skyTop = InkPalette(solarTerm.rawValue, dayPhase).skyTop.color

                                        // This background layer fills the whole box behind the
                                        // scroll content, so over-scroll and pull-stretch reveal
                                        // colour rather than a blank area.
                                        Column(
                                            Modifier.fillMaxSize(),
                                            verticalArrangement = Arrangement.Top,
                                            horizontalAlignment = Alignment.Start,
                                        ) {
                                            // A fixed 700dp band painted with the sky colour. It
                                            // is laid out first, so the paper band only gets the
                                            // height that remains after it.
                                            Box(
                                                Modifier
                                                    .fillMaxWidth()
                                                    .height(700.dp)
                                                    .background(skyTop),
                                            )
                                            // The weight(1f) band fills whatever height the sky
                                            // band leaves. When the box is 700dp or shorter, this
                                            // leaves it no height.
                                            Box(
                                                Modifier
                                                    .fillMaxWidth()
                                                    .weight(1f)
                                                    .background(BiographyStyle.paperDeep),
                                            )
                                        }

                                        // Foreground content
                                        PullStretchScrollColumn(
                                            scroll = scroll,
                                            pullStretch = pullStretch,
                                            modifier = Modifier
                                                .fillMaxSize()
                                                .padding(bottom = safe.bottom),
                                        ) {
                                            // Everything the main content needs is passed straight
                                            // through, including the shared dialog flags
                                            // (shelfFilter, shelfLimit, confirmClearRead,
                                            // showsAllTools, deleteConfirmationProfile). This lets
                                            // taps in the content open the overlays assembled
                                            // further down.
                                            ProfileHubMainLambda(
                                                availableWidth = availableWidth,
                                                actionSheetHeight = actionSheetHeight,
                                                pullStretch = pullStretch,
                                                members = members,
                                                painted = painted,
                                                presentedMembers = presentedMembers,
                                                bonds = bonds,
                                                climate = climate,
                                                anchor = anchor,
                                                now = now,
                                                onOpenBiography = onOpenBiography,
                                                onCreateProfile = onCreateProfile,
                                                onAddFamilyMember = onAddFamilyMember,
                                                rows = rows,
                                                currentProfileID = currentProfileID,
                                                board = board,
                                                nextStep = nextStep,
                                                timelineActivityViewModel = timelineActivityViewModel,
                                                onOpenFamilyArchive = onOpenFamilyArchive,
                                                onOpenTool = onOpenTool,
                                                onPlayPodcast = onPlayPodcast,
                                                selectedProfile = selectedProfile,
                                                session = session,
                                                onActionMessageChange = onActionMessageChange,
                                                shelfFilter = shelfFilter,
                                                shelfLimit = shelfLimit,
                                                confirmClearRead = confirmClearRead,
                                                showsAllTools = showsAllTools,
                                                deleteConfirmationProfile = deleteConfirmationProfile,
                                            )
                                        }

                                        // Top bar floating overlay
                                        TopBar(
                                            profileHubScrimStep = scrimStep.value,
                                            topInset = safe.top,
                                            onOpenSettings = onOpenSettings,
                                        )

                                        // Action toast pinned to the bottom edge
                                        Box(
                                            with(profileHubBoxScope) { Modifier.align(Alignment.BottomCenter) }
                                                .padding(
                                                    bottom = safe.bottom + HomeShellMetrics.toastBottomSpacing(
                                                        keyboardVisible = true,
                                                    ),
                                                ),
                                        ) {
                                            // The toast gets the current actionMessage as a plain
                                            // value, so it redraws when the caller supplies a new
                                            // message. The bottom padding adds the safe inset to
                                            // the spacing HomeShellMetrics returns for
                                            // keyboardVisible = true.
                                            TopBarProfileActionToast(message = actionMessage)
                                        }

                                        // ================= 页面弹窗组装区 =================

                                        // 1. 删除档案确认弹窗
                                        val profileToDelete = deleteConfirmationProfile.value
                                        // The dialog is open exactly while a profile is pending
                                        // deletion. While isDeletingProfile is true, back presses
                                        // and outside taps are ignored. The content lambda
                                        // receives the same scope and states, so it can run the
                                        // deletion, report through onActionMessageChange and reset
                                        // the flags itself.
                                        AppDialog(
                                            isOpen = profileToDelete != null,
                                            onDismissRequest = { presented ->
                                                // Keep the pending profile while a deletion is running
                                                if (!isDeletingProfile.value && !presented) {
                                                    // The pending profile is cleared only when the
                                                    // dialog reports it is no longer presented and no
                                                    // deletion is in progress. Clearing it is also what
                                                    // closes the dialog, because isOpen is derived from
                                                    // this value.
                                                    deleteConfirmationProfile.value = null
                                                }
                                            },
                                            dismissOnBackPress = !isDeletingProfile.value,
                                            dismissOnClickOutside = !isDeletingProfile.value,
                                            accentColor = AppTheme.danger,
                                            dialogTestTag = "delete_profile_confirmation_dialog",
                                            content = ProfileHubDeleteLambda(
                                                profileToDelete = profileToDelete,
                                                scope = scope,
                                                session = session,
                                                timelineActivityViewModel = timelineActivityViewModel,
                                                onActionMessageChange = onActionMessageChange,
                                                isDeletingProfile = isDeletingProfile,
                                                deleteConfirmationProfile = deleteConfirmationProfile,
                                            )
                                        )

                                        // 2. 清空对话记录确认弹窗
                                        AppDialog(
                                            isOpen = confirmClearRead.value,
                                            onDismissRequest = { confirmClearRead.value = it },
                                            accentColor = AppTheme.danger,
                                            dialogTestTag = "ask_history_clear_confirmation_dialog",
                                            content = ProfileHubClearLambda(confirmClearRead = confirmClearRead)
                                        )

                                        // 3. 全部工具抽屉弹窗
                                        AppModal(
                                                isOpen = showsAllTools.value,
                                                onDismiss = { showsAllTools.value = it },
                                                configuration = AppModalConfiguration.adjustable,
                                                accentColor = BiographyStyle.vermilion,
                                                testTag = "profile_all_tools_panel",
                                            ) {
                                                // Both navigation callbacks follow the same order.
                                                // They first set showsAllTools to false so the modal
                                                // starts closing, then launch on scope, wait, and
                                                // only then navigate. Navigation therefore depends
                                                // on scope still being active after the delay: if it
                                                // is cancelled within those 120 ms, the destination
                                                // is never opened.
                                                BaziAddToolSheet(
                                                    onDismiss = { showsAllTools.value = false },
                                                    onOpenTool = { destination ->
                                                        showsAllTools.value = false
                                                        scope.launch {
                                                            // A 120 ms pause between closing the panel and
                                                            // opening the chosen tool, so the close is applied
                                                            // before the new destination appears.
                                                            delay(120)
                                                            // The route chosen in the sheet is forwarded
                                                            // unchanged to the caller's onOpenTool.
                                                            onOpenTool(destination)
                                                        }
                                                    },
                                                    onOpenFamilyArchive = {
                                                        showsAllTools.value = false
                                                        scope.launch {
                                                            // This uses the same 120 ms pause as the tool path,
                                                            // so the family archive opens only after the panel
                                                            // has been asked to close.
                                                            delay(120)
                                                            // This goes to the caller's onOpenFamilyArchive, the
                                                            // same callback the main content receives, so both
                                                            // entry points lead to one handler.
                                                            onOpenFamilyArchive()
                                                        }
                                                    },
                                                )
                                        }

                                        // 4. 问道提问弹窗
                                        AskFlowPresenter(
                                                flow = askFlow.value,
                                                selectedProfile = selectedProfile,
                                                onDismiss = { askFlow.value = null },
                                            )
                                    }
}
