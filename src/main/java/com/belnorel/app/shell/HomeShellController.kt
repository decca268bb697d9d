/*
 * Holds the Compose state for a tabbed home shell and the layers that cover it: a stack of
 * secondary pages over the selected tab, a player page, a profile-hub settings sidebar, a
 * profile-creation flow, and mood compose and memoir overlays. Most open methods follow one
 * pattern: record usage through hooks, return if the same destination is already on top, hide the
 * player page without animation, then push. A push snaps the shared secondary offset to the page
 * width and animates it to zero after one frame. Counters for the player and sidebar transitions
 * let delayed work see that a newer transition has replaced it. handleBack peels these layers off
 * in a fixed order.
 */
package com.belnorel.app.shell

import androidx.compose.animation.core.tween
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos

import com.belnorel.app.design.AnimatedFloatValue
import com.belnorel.app.design.SwiftUIAnimation
import com.belnorel.app.design.easeOut
import com.belnorel.app.feature.profile.ProfileHubInformationTopic
import com.belnorel.app.feature.season.ScheduleMemoEntryContext
import com.belnorel.app.feature.today.model.HomeToolRoute
import com.belnorel.app.feature.tools.HomeToolEntryContext
import com.belnorel.app.feature.tools.PoetryEntryContext
import com.belnorel.app.feature.tools.TodayReferenceEntryContext
import com.belnorel.app.ink.HomeTab
import com.belnorel.app.root.LaunchTrace

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * All delayed steps and frame waits are launched in scope, and every AnimatedFloatValue here is
 * built with that same scope.
 */
class HomeShellController(
    val scope: CoroutineScope,
    val hooks: HomeShellHooks = HomeShellHooks.Default,
    private val trace: LaunchTrace = LaunchTrace.Noop,
) {
    /**
     * Set only while openAlmanac calls openTool, so openTool skips resetSeasonToToday and keeps
     * the date just jumped to; the finally clears it even if openTool throws.
     */
    private var keepsSeasonDateOnOpen = false
    /**
     * Stops a second openCreateProfile from starting while the async prepareForProfileCreation
     * call is still pending; cleared when that call returns.
     */
    private var isPreparingProfileCreation = false
    /**
     * Set by the openCreateProfile entry points, then read once and reset by
     * finishCreatingProfile; abortProfileCreation also resets it.
     */
    private var profileCreationContinuationFamily = false

    var selectedTab by mutableStateOf(HomeTab.Today)
        private set
    /**
     * Only grows and starts with Today; tabs are added by onSelectedTabChanged or by the staggered
     * loop, and none is ever removed.
     */
    var mountedTabs by mutableStateOf(setOf(HomeTab.Today))
        private set
    /**
     * Stack of pages over the selected tab, with the top page last.
     */
    val secondaryPath = mutableStateListOf<HomeSecondaryDestination>()
    /**
     * Zero while the top page rests; set to shellPageWidth (at least 1) at the start of a push and
     * at the end of an animated dismiss.
     */
    val secondaryInteractiveOffset = AnimatedFloatValue(0f, scope)
    /**
     * Supplied by the UI; while it is still 0, pushes and dismisses use a width of 1.
     */
    var shellPageWidth by mutableStateOf(0f)
    var isPlayerPagePresented by mutableStateOf(false)
        private set
    /**
     * Starts at the hidden offset; presenting animates it to 0.
     */
    val playerPageOffset = AnimatedFloatValue(HomeShellMetrics.playerPageHiddenOffset.value, scope)
    /**
     * Each present and animated dismiss bumps this, so a superseded deferred hide does nothing.
     */
    private var playerPageTransitionId = 0
    var isProfileHubSettingsSidebarPresented by mutableStateOf(false)
        private set
    val profileHubSettingsSidebarProgress = AnimatedFloatValue(0f, scope)
    val profileHubSettingsSidebarDragOffset = AnimatedFloatValue(0f, scope)
    /**
     * Incremented by every open and close, so a frame wait or completion block that belongs to an
     * older transition does nothing.
     */
    private var sidebarTransitionId by mutableIntStateOf(0)
    var isCreateProfilePagePresented by mutableStateOf(false)
        private set
    var isCreatingProfile by mutableStateOf(false)
    var profileHubInformationTopic by mutableStateOf<ProfileHubInformationTopic?>(null)
    var createProfileInitialName by mutableStateOf("")
    var createProfileUsesIntake by mutableStateOf(true)
    var profileCreationMessage by mutableStateOf<String?>(null)
    /**
     * Raised 320 ms after a family member is created; observers react to the change, not to the
     * value.
     */
    var familyRelationshipFocusRequestID by mutableIntStateOf(0)
    var profileHubActionMessage by mutableStateOf<String?>(null)
    var isProfileHubSignOutConfirmationPresented by mutableStateOf(false)
    var accountDeletionConfirmationStep by mutableIntStateOf(0)
    var isDeletingAccount by mutableStateOf(false)
    var isMoodComposeStagePresented by mutableStateOf(false)
        private set
    var moodComposeStageEditingNoteID by mutableStateOf<String?>(null)
        private set
    var isMoodMemoirPresented by mutableStateOf(false)
        private set
    /**
     * Starts at 1 and goes up by one per push, so destination ids are never reused within a
     * controller.
     */
    private var nextDestinationId = 1L
    /**
     * Increases only when Ask is tapped while already showing its bare root; like the focus
     * request, its meaning is the change itself.
     */
    var askRetapToken by mutableIntStateOf(0)
        private set

    val isSecondaryPagePresented: Boolean
        get() = secondaryPath.isNotEmpty()

    /**
     * Does not set selectedTab. It marks the tab as mounted, closes the sidebar when the tab is
     * not Profile, and forwards the change to hooks.
     */
    fun onSelectedTabChanged(tab: HomeTab) {
        mountedTabs = mountedTabs + tab
        if (tab != HomeTab.Profile) closeProfileHubSettingsSidebar()
        hooks.onSelectedTabChanged(tab)
    }

    /**
     * The selectedTab check covers a tab chosen through selectHomeTab before onSelectedTabChanged
     * has added it to mountedTabs.
     */
    fun isTabMounted(tab: HomeTab): Boolean = tab in mountedTabs || selectedTab == tab

    /**
     * Ignores the sidebar and the mood overlays; only the secondary stack, the player page and the
     * launch overlay hide a root tab here.
     */
    fun isRootTabVisible(tab: HomeTab, launchOverlayVisible: Boolean): Boolean =
        selectedTab == tab &&
            secondaryPath.isEmpty() &&
            !isPlayerPagePresented &&
            !launchOverlayVisible

    /**
     * Goes through HomeTab.entries in order and waits 1.5 s before each unmounted tab. The second
     * check skips a tab that was selected during the wait. With three unmounted tabs, they mount
     * at about 1.5, 3 and 4.5 s.
     */
    fun mountRemainingTabsStaggered() {
        scope.launch {
            for (tab in HomeTab.entries) {
                if (tab in mountedTabs) continue
                delay(1_500)
                if (tab in mountedTabs) continue
                trace.mark("挂载 Tab 根页：${tab.rawValue}")
                mountedTabs = mountedTabs + tab
            }
        }
    }

    /**
     * Both reselect checks read the state before clearSecondaryPath and the assignment. Tapping
     * the current tab while a page or the player is open only clears the stack and gives no
     * reselect signal. Choosing Profile also hides the player page at once.
     */
    fun selectHomeTab(tab: HomeTab) {
        if (
            tab == HomeTab.Ask &&
            selectedTab == HomeTab.Ask &&
            secondaryPath.isEmpty() &&
            !isPlayerPagePresented
        ) {
            askRetapToken += 1
        }
        if (
            tab == HomeTab.Season &&
            selectedTab == HomeTab.Season &&
            secondaryPath.isEmpty() &&
            !isPlayerPagePresented
        ) {
            hooks.onSeasonTabReselected()
        }
        clearSecondaryPath()
        selectedTab = tab
        if (tab == HomeTab.Profile) dismissPlayerPage(false)
    }

    /**
     * The offset snaps to the start position before prepare adds the destination, so the new page
     * is never drawn at rest for a frame before the slide starts.
     */
    private fun presentSecondaryPage(prepare: () -> Unit) {
        val start = shellPageWidth.coerceAtLeast(1f)
        secondaryInteractiveOffset.snapTo(start)
        prepare()
        // Wait one frame before sliding the new page in from the start offset.
        scope.launch {
            withFrameNanos {}
            secondaryInteractiveOffset.animateTo(
                0f,
                SwiftUIAnimation.smooth(0.36f),
            )
        }
    }

    /**
     * Does not check for duplicates; each caller decides whether the same content already on top
     * should block the push.
     */
    fun pushSecondaryPage(content: HomeSecondaryContent) {
        presentSecondaryPage {
            secondaryPath.add(
                HomeSecondaryDestination(
                    id = nextDestinationId++,
                    content = content,
                ),
            )
        }
    }

    private fun dismissSecondaryPageInteractively(dismiss: () -> Unit) {
        val end = shellPageWidth.coerceAtLeast(1f)
        // When animateTo invokes its trailing block, the offset has reached the far edge, and the
        // dismiss runs there.
        secondaryInteractiveOffset.animateTo(end, SwiftUIAnimation.smooth(0.36f)) {
            finishInteractiveSecondaryDismiss(dismiss)
        }
    }

    /**
     * Public so a drag gesture can finish a dismiss itself. Resetting to 0 after the removal lets
     * the page below appear at rest.
     */
    fun finishInteractiveSecondaryDismiss(dismiss: () -> Unit) {
        dismiss()
        secondaryInteractiveOffset.snapTo(0f)
    }

    /**
     * Does nothing on an empty stack. The animated path slides out first and then calls itself
     * with animated=false, which checks again for an empty stack and removes only the top entry.
     */
    fun popSecondaryPage(animated: Boolean = true) {
        if (secondaryPath.isNotEmpty()) {
            if (animated) {
                dismissSecondaryPageInteractively { popSecondaryPage(animated = false) }
                return
            }
            val poppedDestination = secondaryPath.removeAt(secondaryPath.lastIndex)
            // The create-profile flags are cleared only when the page removed is that page;
            // popping a page above it leaves them set.
            if (poppedDestination.isCreateProfile) {
                isCreateProfilePagePresented = false
                isCreatingProfile = false
            }
            secondaryInteractiveOffset.snapTo(0f)
            // Only a pop that empties the stack calls this hook; clearSecondaryPath never calls
            // it.
            if (secondaryPath.isEmpty()) hooks.onSecondaryPathEmptied()
        }
    }

    fun clearSecondaryPath() {
        // When the stack is already empty, the return leaves the create-profile flags and the
        // offset untouched.
        if (secondaryPath.isEmpty()) return
        secondaryPath.clear()
        isCreateProfilePagePresented = false
        isCreatingProfile = false
        secondaryInteractiveOffset.snapTo(0f)
    }

    /**
     * Removes every CreateProfile entry wherever it sits in the stack, with no animation, no
     * offset reset and no emptied hook. finishCreatingProfile uses it under a Biography page it
     * has just pushed.
     */
    private fun removeCreateProfilePageSilently() {
        secondaryPath.removeAll { it.isCreateProfile }
        isCreateProfilePagePresented = false
        isCreatingProfile = false
    }

    fun openProfileArchive() = openBiography()

    /**
     * With forceUnroll true, a second Biography is pushed even when one is already on top.
     */
    fun openBiography(forceUnroll: Boolean = false, chapter: String? = null) {
        if (secondaryPath.lastOrNull()?.content is HomeSecondaryContent.Biography && !forceUnroll) return
        dismissPlayerPage(false)
        pushSecondaryPage(HomeSecondaryContent.Biography(forceUnroll, chapter))
    }

    fun openBiographyOf(profileId: String) {
        dismissPlayerPage(false)
        pushSecondaryPage(HomeSecondaryContent.BiographyOf(profileId))
    }

    fun openFamilyArchive() {
        hooks.recordFeatureUsage("familyArchive")
        // Usage is recorded even when the return below skips the push.
        if (secondaryPath.lastOrNull()?.content is HomeSecondaryContent.FamilyArchive) return
        dismissPlayerPage(false)
        pushSecondaryPage(HomeSecondaryContent.FamilyArchive)
    }

    fun openSeasonTab() {
        dismissPlayerPage(false)
        selectHomeTab(HomeTab.Season)
    }

    /**
     * Usage is recorded before the same-route check. SeasonLifestyle and AlmanacReader reset the
     * season date to today, unless they are opened from the Season tab or through openAlmanac.
     */
    fun openTool(route: HomeToolRoute) {
        hooks.recordFeatureUsage("route.${route.rawValue}")
        if (secondaryPath.lastOrNull()?.toolRoute == route) return
        dismissPlayerPage(false)
        if (
            !keepsSeasonDateOnOpen &&
            selectedTab != HomeTab.Season &&
            (route == HomeToolRoute.SeasonLifestyle || route == HomeToolRoute.AlmanacReader)
        ) {
            hooks.resetSeasonToToday()
        }
        pushSecondaryPage(HomeSecondaryContent.Tool(route))
    }

    /**
     * Deduplicates by route alone, so while this route is on top, a call with a different context
     * is ignored; this overload never resets the season date.
     */
    fun openTool(route: HomeToolRoute, context: HomeToolEntryContext) {
        hooks.recordFeatureUsage("route.${route.rawValue}")
        if (secondaryPath.lastOrNull()?.toolRoute == route) return
        dismissPlayerPage(false)
        pushSecondaryPage(HomeSecondaryContent.ContextualTool(route, context))
    }

    /**
     * Compares calendar dates in the system zone. An Instant from late last night is a different
     * local date, so a contextual page carrying that Instant is pushed with no usage record or
     * duplicate check. Today's date goes through plain openTool.
     */
    fun openTodayReference(from: Instant) {
        val systemZone = ZoneId.systemDefault()
        if (LocalDate.ofInstant(from, systemZone) == LocalDate.now(systemZone)) {
            openTool(HomeToolRoute.TodayReference)
        } else {
            dismissPlayerPage(false)
            pushSecondaryPage(
                HomeSecondaryContent.ContextualTool(
                    HomeToolRoute.TodayReference,
                    HomeToolEntryContext.TodayReference(TodayReferenceEntryContext(from)),
                ),
            )
        }
    }

    /**
     * The calendar jump comes first; the flag then stops openTool from resetting that date back to
     * today.
     */
    fun openAlmanac(date: Instant) {
        hooks.jumpSeasonCalendar(date)
        keepsSeasonDateOnOpen = true
        try {
            openTool(HomeToolRoute.AlmanacReader)
        } finally {
            keepsSeasonDateOnOpen = false
        }
    }

    fun openScheduleMemo(context: ScheduleMemoEntryContext) {
        hooks.recordFeatureUsage("route.scheduleMemo")
        dismissPlayerPage(false)
        pushSecondaryPage(
            HomeSecondaryContent.ContextualTool(
                HomeToolRoute.ScheduleMemo,
                HomeToolEntryContext.ScheduleMemo(context),
            ),
        )
    }

    /**
     * Deduplicates by route, so a request for a different allIndex is ignored while poetry is on
     * top.
     */
    fun openPoetry(allIndex: Int) {
        hooks.recordFeatureUsage("route.poetryAppreciation")
        if (secondaryPath.lastOrNull()?.toolRoute == HomeToolRoute.PoetryAppreciation) return
        dismissPlayerPage(false)
        pushSecondaryPage(
            HomeSecondaryContent.ContextualTool(
                HomeToolRoute.PoetryAppreciation,
                HomeToolEntryContext.Poetry(PoetryEntryContext(allIndex)),
            ),
        )
    }

    fun openCreateProfile() {
        profileCreationContinuationFamily = false
        openCreateProfile("")
    }
    fun openCreateProfileWithName(name: String) {
        profileCreationContinuationFamily = false
        openCreateProfile(name)
    }
    fun openCreateProfileForRelationship() {
        profileCreationContinuationFamily = true
        openCreateProfile("")
    }

    /**
     * The name is trimmed and cut to 24 characters, e.g. "  ab  " becomes "ab". A null unavailable
     * message presents the page at once. Otherwise a preparing message is shown, and a non-null
     * prepare result replaces the page with that message. A direct call leaves
     * profileCreationContinuationFamily as it was.
     */
    fun openCreateProfile(prefilledName: String) {
        if (secondaryPath.lastOrNull()?.isCreateProfile == true) return
        if (isPreparingProfileCreation) return
        val normalizedName = prefilledName.trim().take(24)
        if (hooks.profileCreateUnavailableMessage() == null) {
            presentCreateProfilePage(normalizedName)
            return
        }

        isPreparingProfileCreation = true
        showProfileCreationMessage("正在准备本机资料…")
        scope.launch {
            val prepareMessage = hooks.prepareForProfileCreation()
            isPreparingProfileCreation = false
            if (prepareMessage != null) {
                showProfileCreationMessage(prepareMessage)
                return@launch
            }
            profileCreationMessage = null
            presentCreateProfilePage(normalizedName)
        }
    }

    /**
     * Checks the top of the stack again, because the async path may reach here after another
     * create page was pushed.
     */
    private fun presentCreateProfilePage(prefilledName: String) {
        if (secondaryPath.lastOrNull()?.isCreateProfile == true) return
        dismissPlayerPage(false)
        isCreatingProfile = false
        createProfileInitialName = prefilledName
        createProfileUsesIntake = true
        isCreateProfilePagePresented = true
        pushSecondaryPage(HomeSecondaryContent.CreateProfile)
    }

    fun showProfileCreationMessage(message: String) { profileCreationMessage = message }
    fun showProfileHubMessage(message: String) { profileHubActionMessage = message }

    /**
     * The family and preview cases pop the create page with animation; the family case also raises
     * the focus request after 320 ms. Otherwise Biography is force-pushed over the create page,
     * and the create page is removed from beneath it 900 ms later.
     */
    fun finishCreatingProfile() {
        val addedFamilyMember = profileCreationContinuationFamily
        profileCreationContinuationFamily = false
        profileCreationMessage = if (addedFamilyMember) "已添加家人，选择两个人开始合盘" else "已创建档案"
        if (addedFamilyMember || hooks.selectedProfileIsPreview()) {
            popSecondaryPage()
            if (addedFamilyMember) {
                scope.launch {
                    delay(320L)
                    familyRelationshipFocusRequestID += 1
                }
            }
            return
        }
        hooks.preloadBiography()
        openBiography(true)
        scope.launch {
            delay(900L)
            removeCreateProfilePageSilently()
        }
    }

    fun abortProfileCreation() {
        profileCreationContinuationFamily = false
        popSecondaryPage()
    }

    /**
     * A null id opens the stage for a new note; a non-null id edits that note.
     */
    fun openMoodComposeStage(editingNoteID: String? = null) {
        moodComposeStageEditingNoteID = editingNoteID
        isMoodComposeStagePresented = true
    }

    fun closeMoodComposeStage() { isMoodComposeStagePresented = false }
    fun openMoodMemoir() { isMoodMemoirPresented = true }
    fun closeMoodMemoir() { isMoodMemoirPresented = false }

    /**
     * The handoffs between mood overlays close one overlay, wait 400 or 500 ms, and then open the
     * next; these launches are never cancelled by later actions.
     */
    fun editMoodNoteFromMemoir(noteID: String) {
        closeMoodMemoir()
        scope.launch {
            delay(400L)
            openMoodComposeStage(noteID)
        }
    }

    fun writeMoodNoteFromMemoir() {
        closeMoodMemoir()
        scope.launch {
            delay(400L)
            openMoodComposeStage(null)
        }
    }

    fun openMoodMemoirFromStage() {
        closeMoodComposeStage()
        scope.launch {
            delay(500L)
            openMoodMemoir()
        }
    }

    fun createProfileFromMoodStage() {
        closeMoodComposeStage()
        scope.launch {
            delay(400L)
            openCreateProfile()
        }
    }

    /**
     * Does nothing without an episode. Raising the transition id cancels a pending hide from an
     * earlier animated dismiss. When the page is still flagged presented (mid-dismiss), it
     * animates back to 0 from where it is; otherwise it snaps to hidden, sets the flag and slides
     * in after one frame.
     */
    fun presentPlayerPage() {
        if (!hooks.hasPlayerEpisode) return
        playerPageTransitionId += 1
        hooks.ensurePlaying()
        val animation = SwiftUIAnimation.spring<Float>(0.46f, 0.95f)
        if (isPlayerPagePresented) {
            playerPageOffset.animateTo(0f, animation)
        } else {
            playerPageOffset.snapTo(HomeShellMetrics.playerPageHiddenOffset.value)
            isPlayerPagePresented = true
            scope.launch {
                withFrameNanos {}
                playerPageOffset.animateTo(0f, animation)
            }
        }
    }

    /**
     * Playback pauses on both paths. On the animated path the flag drops after 120 ms, while the
     * 180 ms tween is still running, and only if no newer present or animated dismiss has raised
     * the id.
     */
    fun dismissPlayerPage(animated: Boolean = true) {
        if (!isPlayerPagePresented) return
        hooks.pausePlayback()
        if (animated) {
            playerPageTransitionId += 1
            val transitionId = playerPageTransitionId
            playerPageOffset.animateTo(
                HomeShellMetrics.playerPageHiddenOffset.value,
                tween(durationMillis = 180, easing = easeOut),
            )
            scope.launch {
                delay(120L)
                if (playerPageTransitionId != transitionId) return@launch
                isPlayerPagePresented = false
                playerPageOffset.snapTo(HomeShellMetrics.playerPageHiddenOffset.value)
            }
        } else {
            isPlayerPagePresented = false
            playerPageOffset.snapTo(HomeShellMetrics.playerPageHiddenOffset.value)
        }
    }

    fun openProfileHubSettingsSidebar() {
        // Opens only on the Profile tab and only when the sidebar is closed. Progress, drag offset
        // and topic are reset before it is shown.
        if (selectedTab != HomeTab.Profile || isProfileHubSettingsSidebarPresented) return
        sidebarTransitionId += 1
        val transitionId = sidebarTransitionId
        profileHubSettingsSidebarProgress.snapTo(0f)
        profileHubSettingsSidebarDragOffset.snapTo(0f)
        profileHubInformationTopic = null
        isProfileHubSettingsSidebarPresented = true
        scope.launch {
            withFrameNanos {}
            // A close, or a reopen, during the frame wait raises the id, so the opening animation
            // is skipped.
            if (isProfileHubSettingsSidebarPresented && sidebarTransitionId == transitionId) {
                profileHubSettingsSidebarProgress.animateTo(1f, SwiftUIAnimation.spring(0.36f, 0.88f))
            }
        }
    }

    /**
     * When the sidebar is already closed, completion runs at once. Otherwise the presented flag is
     * cleared and completion runs only if no newer transition started and progress has reached
     * 0.001 or less; a superseded close never calls completion.
     */
    fun closeProfileHubSettingsSidebar(completion: () -> Unit = {}) {
        if (!isProfileHubSettingsSidebarPresented) {
            completion()
            return
        }
        sidebarTransitionId += 1
        val transitionId = sidebarTransitionId
        val animation = SwiftUIAnimation.spring<Float>(0.34f, 0.9f)
        profileHubSettingsSidebarDragOffset.animateTo(0f, animation)
        profileHubSettingsSidebarProgress.animateTo(0f, animation) {
            if (sidebarTransitionId == transitionId &&
                profileHubSettingsSidebarProgress.value <= 0.001f
            ) {
                isProfileHubSettingsSidebarPresented = false
                completion()
            }
        }
    }

    /**
     * Priority: information topic and then the sidebar, the player page, the top secondary page,
     * the memoir, the compose stage, then a non-Today tab. It returns false only at the Today root
     * with nothing open.
     */
    fun handleBack(): Boolean = when {
        isProfileHubSettingsSidebarPresented -> {
            if (profileHubInformationTopic != null) profileHubInformationTopic = null
            else closeProfileHubSettingsSidebar()
            true
        }
        isPlayerPagePresented -> { dismissPlayerPage(); true }
        secondaryPath.isNotEmpty() -> { popSecondaryPage(); true }
        isMoodMemoirPresented -> { closeMoodMemoir(); true }
        isMoodComposeStagePresented -> { closeMoodComposeStage(); true }
        selectedTab != HomeTab.Today -> { selectHomeTab(HomeTab.Today); true }
        else -> false
    }

    /**
     * Covers the same six conditions as the branches of handleBack, so it is true exactly when
     * handleBack would return true.
     */
    val canHandleBack: Boolean
        get() = isMoodMemoirPresented ||
            isMoodComposeStagePresented ||
            isProfileHubSettingsSidebarPresented ||
            isPlayerPagePresented ||
            secondaryPath.isNotEmpty() ||
            selectedTab != HomeTab.Today
}
