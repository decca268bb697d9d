/*
 * Lays out the home shell and connects it to a HomeShellController. HomeShellView registers the
 * back handler and the launch, preheat, profile-change and resume effects, renders
 * HomeShellContent with the slot composables, and draws the notification pre-ask host on top.
 * HomeShellMainSurface stacks its layers by zIndex: a base box with the mounted tabs, the dock,
 * the presentation host and the settings sidebar, then one container per secondary page in the
 * controller's path, then the player page and the mood overlays. Offsets are worked out in dp from
 * the controller's page width and drag offset, then multiplied by the density to get pixels.
 */
package com.belnorel.app.shell

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner

import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.AppTheme
import com.belnorel.app.design.SwiftUIAnimation
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.today.model.TodayPalette
import com.belnorel.app.design.localAppContentIsActive
import com.belnorel.app.ink.HomeTab
import com.belnorel.app.shared.AppPresentationPortal
import com.belnorel.app.shared.AppPresentationPortalHost
import com.belnorel.app.shared.LocalAppPresentationPortal
import com.belnorel.app.shared.NotificationPreAskDialogHost

import kotlin.math.min
import kotlin.math.roundToInt

/**
 * The home shell: tabs behind the dock, the stacked secondary pages, the player page, the
 * settings sidebar and the mood overlays, driven by [controller]. The slot defaults are the
 * placeholders in [HomeShellDefaultSlots].
 */
@Composable
fun HomeShellView(
    launchSceneFrozen: Boolean,
    launchOverlayVisible: Boolean,
    controller: HomeShellController,
    modifier: Modifier = Modifier,
    secondaryPage: @Composable (HomeSecondaryDestination, HomeShellController) -> Unit = HomeShellDefaultSlots.secondaryPage,
    settingsSidebar: @Composable (HomeShellController) -> Unit = HomeShellDefaultSlots.settingsSidebar,
    playerPage: @Composable (HomeShellController) -> Unit = HomeShellDefaultSlots.playerPage,
    mindTraceTab: @Composable (Boolean, HomeShellController) -> Unit = HomeShellDefaultSlots.mindTraceTab,
    seasonTab: @Composable (Boolean, HomeShellController) -> Unit = HomeShellDefaultSlots.seasonTab,
    askTab: @Composable (Boolean, HomeShellController) -> Unit = HomeShellDefaultSlots.vitalityTab,
    todayTab: @Composable (Boolean, Boolean, HomeShellController) -> Unit = HomeShellDefaultSlots.todayTab,
    profileTab: @Composable (HomeShellController) -> Unit = HomeShellDefaultSlots.profileTab,
    shellOverlay: @Composable (HomeShellController) -> Unit = HomeShellDefaultSlots.emptyContent,
    miniPlayer: @Composable (HomeShellController) -> Unit = HomeShellDefaultSlots.emptyExtraContent,
    moodComposeStage: @Composable (HomeShellController) -> Unit = HomeShellDefaultSlots.moodComposeStageTool,
    moodMemoir: @Composable (HomeShellController) -> Unit = HomeShellDefaultSlots.moodMemoirTool,
) {
    val hooks = controller.hooks
    // The collector and the lifecycle observer outlive a single composition, so they read hooks
    // through this State and always call the latest instance instead of the one captured when they
    // started.
    val currentHooks = rememberUpdatedState(hooks)
    // Remembered once, so tab content that presents through LocalAppPresentationPortal keeps the
    // same portal across recompositions.
    val tabPresentationPortal = remember { AppPresentationPortal() }

    // System back walks the shell's own stack first; on Today with nothing open it is left to the
    // activity.
    BackHandler(enabled = controller.canHandleBack) { controller.handleBack() }

    // Keyed on the selected tab, this runs on first composition and again after each tab change. A
    // change cancels a run that is still in progress.
    LaunchedEffect(controller.selectedTab) { controller.onSelectedTabChanged(controller.selectedTab) }
    // The Unit key makes this run once when the shell enters composition. It does not run again if
    // the hooks object changes later.
    LaunchedEffect(Unit) { hooks.onShellAppear() }
    // The other tabs mount one by one only once the launch cover is gone.
    LaunchedEffect(launchOverlayVisible) {
        // This also runs on first composition. If the cover is already hidden then, the remaining
        // tabs start mounting at once, after onLaunchOverlayRemoved has been called.
        if (!launchOverlayVisible) {
            hooks.onLaunchOverlayRemoved()
            controller.mountRemainingTabsStaggered()
        }
    }
    // Restarts when the preheat key changes or the cover toggles. No preheat happens while the
    // cover is shown.
    LaunchedEffect(hooks.podcastPreheatKey, launchOverlayVisible) {
        if (!launchOverlayVisible) hooks.preheatVisiblePodcastDetails()
    }
    // A new hooks object cancels the old collection and starts collecting its own flow. A null
    // flow means nothing is collected. The three preheat callbacks read currentHooks at call time.
    LaunchedEffect(hooks) {
        hooks.selectedProfileIdChanges?.collect(
            HomeShellSelectionCollector(
                { currentHooks.value.preheatMoodHistory() },
                { currentHooks.value.preheatSchedulePick() },
                { currentHooks.value.preheatAskDeck() },
                currentHooks,
            ),
        )
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    // These State holders let the observer, which is created once per lifecycle owner, read the
    // tab and cover flag as they are when a resume arrives.
    val currentTab = rememberUpdatedState(controller.selectedTab)
    val currentOverlayVisible = rememberUpdatedState(launchOverlayVisible)
    // Keyed on the owner, so a new lifecycle owner ends this effect and registers a fresh observer
    // on the new owner.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // Only ON_RESUME reaches onAppActive. Every other lifecycle event is ignored.
                currentHooks.value.onAppActive(currentTab.value, currentOverlayVisible.value)
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        HomeShellObserverHandle(lifecycleOwner, observer)
    }

    Box(modifier.fillMaxSize()) {
        // HomeShellContent returns a composable, which the trailing parentheses invoke in place.
        HomeShellContent(
            modifier = Modifier,
            controller = controller,
            launchSceneFrozen = launchSceneFrozen,
            launchOverlayVisible = launchOverlayVisible,
            tabPresentationPortal = tabPresentationPortal,
            secondaryPage = secondaryPage,
            settingsSidebar = settingsSidebar,
            playerPage = playerPage,
            mindTraceTab = mindTraceTab,
            seasonTab = seasonTab,
            todayTab = todayTab,
            profileTab = profileTab,
            miniPlayer = miniPlayer,
            moodComposeStage = moodComposeStage,
            moodMemoir = moodMemoir,
            askTab = askTab,
            rootOverlay = shellOverlay,
        )()
        // Drawn last, so the reminder pre-ask sits above every page that can ask for it.
        NotificationPreAskDialogHost()
    }
}

/**
 * Tabs and dock at the bottom, then the secondary page stack, the player page and the mood
 * overlays above them. Widths and offsets are in dp.
 */
@Composable
internal fun HomeShellMainSurface(
    controller: HomeShellController,
    launchSceneFrozen: Boolean,
    launchOverlayVisible: Boolean,
    tabPresentationPortal: AppPresentationPortal,
    secondaryPage: @Composable (HomeSecondaryDestination, HomeShellController) -> Unit,
    settingsSidebar: @Composable (HomeShellController) -> Unit,
    playerPage: @Composable (HomeShellController) -> Unit,
    mindTraceTab: @Composable (Boolean, HomeShellController) -> Unit,
    seasonTab: @Composable (Boolean, HomeShellController) -> Unit,
    todayTab: @Composable (Boolean, Boolean, HomeShellController) -> Unit,
    profileTab: @Composable (HomeShellController) -> Unit,
    miniPlayer: @Composable (HomeShellController) -> Unit,
    moodComposeStage: @Composable (HomeShellController) -> Unit,
    moodMemoir: @Composable (HomeShellController) -> Unit,
    askTab: @Composable (Boolean, HomeShellController) -> Unit,
) {
    // Multiplying dp by this factor gives pixels. Dividing pixels by it gives dp back, as the size
    // callback below does.
    val density = LocalDensity.current.density
    val path = controller.secondaryPath
    val pageWidth = controller.shellPageWidth
    // Read as a plain Float at composition, so revealOffset and the covered checks use this
    // snapshot of the drag.
    val interactiveOffset = controller.secondaryInteractiveOffset.value
    // A page below the top one sits shifted left by the push parallax and slides back as the top
    // page leaves.
    val coveredOffset = -pageWidth * HomeShellMetrics.secondaryPushParallax
    // With pageWidth 400 and parallax p, coveredOffset is -400p. revealOffset is -400p with no
    // drag, -300p at a drag of 100, and 0 at a drag of 400. The coerce keeps it from turning
    // positive if the drag passes the page width.
    val revealOffset = -(pageWidth - interactiveOffset).coerceAtLeast(0f) * HomeShellMetrics.secondaryPushParallax
    // depth counts the pages above a layer. Only the layer directly under the top page (depth 1)
    // follows the drag; deeper layers stay at the covered offset.
    fun offsetBelow(depth: Int): Float = if (depth == 1) revealOffset else coveredOffset
    // A layer fully covered by a page above it, or by the player page, is left out of the
    // semantics tree, as it is not seen.
    fun Modifier.coveredBy(above: Boolean): Modifier =
        if ((above && interactiveOffset == 0f) || controller.isPlayerPagePresented) clearAndSetSemantics {} else this

    // The measured pixel width is written back to the controller in dp, and pageWidth reads it on
    // the next composition.
    Box(
        Modifier
            .fillMaxSize()
            .onSizeChanged { controller.shellPageWidth = it.width / density },
    ) {
        // Every secondary page sits above the tab layer, so its depth is path.size. With one page
        // open, the tabs slide back with the drag, and they stay unshifted when the path is empty.
        Box(
            Modifier
                .fillMaxSize()
                .offset { IntOffset(((if (path.isEmpty()) 0f else offsetBelow(path.size)) * density).roundToInt(), 0) }
                .coveredBy(path.isNotEmpty()),
        ) {
            // Tab content presents into this portal. Its host is drawn inside the same shifted
            // box, so presentations move with the tabs.
            CompositionLocalProvider(LocalAppPresentationPortal provides tabPresentationPortal) {
                // Tabs are visited in the order of HomeTab.entries. Unmounted tabs are skipped,
                // and a mounted tab stays composed when it is not selected.
                for (tab in HomeTab.entries) {
                    if (!controller.isTabMounted(tab)) continue
                    val selected = controller.selectedTab == tab
                    val visible = controller.isRootTabVisible(tab, launchOverlayVisible)
                    // The key ties each tab's remembered state to the tab itself, not to its
                    // position in the loop, so mounting another tab does not move state between
                    // tabs.
                    key(tab) {
                        // The selected tab is raised, opaque and the hit target, so touches do not
                        // reach the transparent tabs under it. Unselected tabs stay composed, but
                        // at alpha 0 and with no semantics.
                        Box(
                            Modifier
                                .fillMaxSize()
                                .zIndex(if (selected) 1f else 0f)
                                .graphicsLayer { alpha = if (selected) 1f else 0f }
                                .then(if (selected) Modifier.consumeAllPointers() else Modifier.clearAndSetSemantics {}),
                        ) {
                            // Content counts as active only on the selected tab and only while no
                            // secondary page is open.
                            CompositionLocalProvider(localAppContentIsActive provides (selected && path.isEmpty())) {
                                when (tab) {
                                    // Today always receives true as its second flag. Profile,
                                    // below, receives no visibility flag.
                                    HomeTab.Today -> todayTab(visible, true, controller)
                                    HomeTab.Season -> seasonTab(visible, controller)
                                    HomeTab.Ask -> askTab(visible, controller)
                                    HomeTab.MindTrace -> mindTraceTab(visible, controller)
                                    HomeTab.Profile -> profileTab(controller)
                                }
                            }
                        }
                    }
                }
                // Above the tabs at zIndex 2. The mini player is left out while the player page is
                // shown.
                Column(Modifier.align(Alignment.BottomCenter).zIndex(2f)) {
                    if (!controller.isPlayerPagePresented) miniPlayer(controller)
                    HomeBottomDock(
                        selectedTab = controller.selectedTab,
                        onSelectTab = remember(controller) { SelectHomeTabFunction(controller) },
                    )
                }
            }
            // The portal host at zIndex 3 draws presentations above the dock.
            AppPresentationPortalHost(tabPresentationPortal, Modifier.zIndex(3f))
            // At zIndex 4, above the portal host, and composed only while the controller reports
            // the sidebar as presented.
            if (controller.isProfileHubSettingsSidebarPresented) {
                ProfileHubSettingsSidebarLayer(controller, pageWidth, settingsSidebar, Modifier.zIndex(4f))
            }
        }

        // Pages are drawn in path order. zIndex 5 + index puts each one above the base box and the
        // pages before it, and below the player page's 500 while the index stays under 495.
        path.forEachIndexed { index, destination ->
            val isTop = index == path.lastIndex
            // The key keeps a page's state with its destination id when the path changes around
            // it.
            key(destination.id) {
                // Only the top page can be dragged away. In a path of three, index 1 has depth 1
                // and follows the drag, and index 0 has depth 2 and stays covered. On dismiss, an
                // unanimated pop is handed to finishInteractiveSecondaryDismiss.
                SecondaryInteractivePopContainer(
                    pageWidth = pageWidth,
                    baseOffset = if (isTop) 0f else offsetBelow(path.lastIndex - index),
                    enabled = isTop,
                    dragOffset = controller.secondaryInteractiveOffset,
                    scope = controller.scope,
                    onDismiss = { controller.finishInteractiveSecondaryDismiss { controller.popSecondaryPage(animated = false) } },
                    modifier = Modifier.zIndex(5f + index).coveredBy(!isTop),
                ) {
                    SecondaryPageBox(isTop, interactiveOffset, secondaryPage, destination, controller).Content()
                }
            }
        }

        // Drawn at zIndex 500 and made the hit target, so no secondary page or tab under it
        // receives touches.
        if (controller.isPlayerPagePresented) {
            Box(Modifier.fillMaxSize().zIndex(500f).consumeAllPointers()) {
                playerPage(controller)
            }
        }

        // Composed after every other layer in this box.
        MoodOverlays(controller, moodComposeStage, moodMemoir).Content()
    }
}

/** Scrim plus a right-hand panel that follows the sidebar progress and its drag offset. */
@Composable
private fun ProfileHubSettingsSidebarLayer(
    controller: HomeShellController,
    pageWidth: Float,
    settingsSidebar: @Composable (HomeShellController) -> Unit,
    modifier: Modifier,
) {
    val density = LocalDensity.current.density
    // 84% of the page width, capped at 360 dp. A 400 dp page gives 336, and a 500 dp page gives
    // 420, which is capped to 360.
    val panelWidth = min(pageWidth * 0.84f, 360f)
    Box(modifier.fillMaxSize()) {
        // The scrim fades in with the sidebar progress. Its pointer handler is keyed on the
        // controller and waits for a tap that closes the sidebar.
        Box(
            Modifier
                .fillMaxSize()
                .graphicsLayer { alpha = controller.profileHubSettingsSidebarProgress.value }
                .background(Color.Black.copy(alpha = 0.28f))
                .pointerInput(controller) { awaitCloseSidebarTap(controller) },
        )
        Box(
            Modifier
                .align(Alignment.CenterEnd)
                .width(panelWidth.dp)
                .fillMaxHeight()
                .offset {
                    val progress = controller.profileHubSettingsSidebarProgress.value
                    val drag = controller.profileHubSettingsSidebarDragOffset.value
                    // x = (1 − progress) × panelWidth + drag, in dp. At progress 0 the panel sits
                    // one full width past the right edge. For a 336 dp panel at progress 0.5 with
                    // a 20 dp drag, x = 188 dp.
                    IntOffset((((1f - progress) * panelWidth + drag) * density).roundToInt(), 0)
                }
                .sidebarDismissGesture(
                    enabled = true,
                    dragOffset = controller.profileHubSettingsSidebarDragOffset,
                    onClose = { controller.closeProfileHubSettingsSidebar() },
                    onSettle = {
                        controller.profileHubSettingsSidebarDragOffset.animateTo(0f, SwiftUIAnimation.smooth(0.3f))
                    },
                )
                .consumeAllPointers(),
        ) {
            // Sidebar content is composed only while this layer is composed, and is wrapped by the
            // dismiss gesture and the pointer barrier above.
            settingsSidebar(controller)
        }
    }
}

/**
 * Makes this node the hit target over its whole bounds, so touches never fall through to the
 * siblings beneath it. Nothing is consumed, so the content inside still gets every event.
 */
fun Modifier.consumeAllPointers(): Modifier = pointerInput(Unit) {
    // The loop never ends on its own. It waits for each event without consuming it until the
    // modifier leaves composition, and the Unit key means it never restarts.
    awaitPointerEventScope {
        while (true) awaitPointerEvent()
    }
}

/** Stand-in for a tab whose content was not handed to the shell. */
@Composable
fun HomeTabPlaceholder(title: String) {
    // Fills the screen with the theme background and centres the title.
    Box(Modifier.fillMaxSize().background(AppTheme.background), contentAlignment = Alignment.Center) {
        Text(text = title, style = TodayType.serif(22f, bold = true), color = TodayPalette.ink)
    }
}

/**
 * Both parameters are unused. The tab's rawValue is shown as the title.
 */
@Composable
fun DefaultMindTraceTabContent(visible: Boolean, controller: HomeShellController) {
    HomeTabPlaceholder(HomeTab.MindTrace.rawValue)
}

/**
 * Both parameters are unused here as well. Only the Season rawValue is shown.
 */
@Composable
fun DefaultSeasonTabContent(visible: Boolean, controller: HomeShellController) {
    HomeTabPlaceholder(HomeTab.Season.rawValue)
}
