/*
 * Draws the home shell as one full-screen box on the theme background, stacking its children in
 * order: the main surface with every tab, page and player slot passed straight through, then a
 * profile-creation toast, then the root overlay. The instance keeps its slots as constructor
 * fields and renders them only when invoked as a composable function.
 */
package com.belnorel.app.shell

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex

import com.belnorel.app.design.AppTheme
import com.belnorel.app.shared.AppPresentationPortal
import com.belnorel.app.shared.TopBarProfileActionToast

/**
 * launchSceneFrozen and launchOverlayVisible are not read here; they are only forwarded to the
 * main surface.
 */
internal class HomeShellContent(
    private val modifier: Modifier,
    private val controller: HomeShellController,
    private val launchSceneFrozen: Boolean,
    private val launchOverlayVisible: Boolean,
    private val tabPresentationPortal: AppPresentationPortal,
    private val secondaryPage: @Composable (HomeSecondaryDestination, HomeShellController) -> Unit,
    private val settingsSidebar: @Composable (HomeShellController) -> Unit,
    private val playerPage: @Composable (HomeShellController) -> Unit,
    private val mindTraceTab: @Composable (Boolean, HomeShellController) -> Unit,
    private val seasonTab: @Composable (Boolean, HomeShellController) -> Unit,
    private val todayTab: @Composable (Boolean, Boolean, HomeShellController) -> Unit,
    private val profileTab: @Composable (HomeShellController) -> Unit,
    private val miniPlayer: @Composable (HomeShellController) -> Unit,
    private val moodComposeStage: @Composable (HomeShellController) -> Unit,
    private val moodMemoir: @Composable (HomeShellController) -> Unit,
    private val askTab: @Composable (Boolean, HomeShellController) -> Unit,
    private val rootOverlay: @Composable (HomeShellController) -> Unit
) {
    /**
     * Because this is operator invoke, a caller renders the shell by writing content() inside
     * composition.
     */
    @Composable
    operator fun invoke() {
    Box(
        modifier = modifier.fillMaxSize().background(AppTheme.background),
        contentAlignment = Alignment.TopStart
    ) {
        // Drawn first, so later children of the Box paint over it.
        HomeShellMainSurface(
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
        askTab = askTab
        )
        // Larger bottom inset while no secondary page is open
        TopBarProfileActionToast(
        text = controller.profileCreationMessage,
        modifier = Modifier.padding(bottom = (if (controller.secondaryPath.isEmpty()) 96 else 24).dp).zIndex(100f)
        )
        // Last child of the Box, so it draws above the main surface, while the toast's zIndex of
        // 100 keeps the toast above this overlay.
        rootOverlay(controller)
    }
    }
}
