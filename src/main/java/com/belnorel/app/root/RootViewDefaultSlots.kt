/*
 * Supplies default composable lambdas for the home shell's content slots. Most show placeholders,
 * two forward to default tab content and two draw nothing. Every lambda receives the shell
 * controller, though several ignore it.
 */
package com.belnorel.app.root

import androidx.compose.runtime.Composable
import com.belnorel.app.ink.InkGlyphKind
import com.belnorel.app.shell.DefaultMindTraceTabContent
import com.belnorel.app.shell.DefaultSeasonTabContent
import com.belnorel.app.shell.HomePlayerPagePlaceholder
import com.belnorel.app.shell.HomeSecondaryDestination
import com.belnorel.app.shell.HomeSecondaryPlaceholderPage
import com.belnorel.app.shell.HomeSettingsSidebarPlaceholder
import com.belnorel.app.shell.HomeShellController
import com.belnorel.app.shell.HomeTabPlaceholder
import com.belnorel.app.shell.ToolEntryPlaceholder

/** Shared composable content slots handed to the home shell by the root view. */
internal object RootViewDefaultSlots {
    /**
     * Passes both the destination and the controller on, so the placeholder page can act on the
     * shell for that destination.
     */
    val secondaryPage: @Composable (HomeSecondaryDestination, HomeShellController) -> Unit =
        { destination, shell ->
            HomeSecondaryPlaceholderPage(destination, shell)
        }

    /**
     * Ignores the controller, because the sidebar placeholder takes no arguments.
     */
    val settingsSidebar: @Composable (HomeShellController) -> Unit =
        { _ ->
            HomeSettingsSidebarPlaceholder()
        }

    val playerPage: @Composable (HomeShellController) -> Unit =
        { shell ->
            HomePlayerPagePlaceholder(shell)
        }

    /**
     * Accepts two Boolean flags and the controller but ignores all three, so this tab looks the
     * same in every state.
     */
    val todayTab: @Composable (Boolean, Boolean, HomeShellController) -> Unit =
        { _, _, _ ->
            HomeTabPlaceholder("今日")
        }

    val mineTab: @Composable (HomeShellController) -> Unit =
        { _ ->
            HomeTabPlaceholder("我的")
        }

    /**
     * Draws nothing. It is a separate value from emptyTrailingContent even though both have the
     * same type and body.
     */
    val emptyContent: @Composable (HomeShellController) -> Unit =
        { _ -> }

    val emptyTrailingContent: @Composable (HomeShellController) -> Unit =
        { _ -> }

    /**
     * The back action is a bound reference to this shell's closeMoodComposeStage, so going back
     * closes the stage on the controller that this slot received.
     */
    val moodComposeStage: @Composable (HomeShellController) -> Unit =
        { shell ->
            ToolEntryPlaceholder(
                title = "记一笔",
                onBack = shell::closeMoodComposeStage,
                glyph = InkGlyphKind.Close,
            )
        }

    /**
     * Same pattern as moodComposeStage, but back calls closeMoodMemoir instead.
     */
    val moodMemoir: @Composable (HomeShellController) -> Unit =
        { shell ->
            ToolEntryPlaceholder(
                title = "心情回忆录",
                onBack = shell::closeMoodMemoir,
                glyph = InkGlyphKind.Close,
            )
        }

    /**
     * Forwards the selection flag, so the default content can react to whether its tab is active.
     */
    val mindTraceTab: @Composable (Boolean, HomeShellController) -> Unit =
        { isSelected, shell ->
            DefaultMindTraceTabContent(isSelected, shell)
        }

    val seasonTab: @Composable (Boolean, HomeShellController) -> Unit =
        { isSelected, shell ->
            DefaultSeasonTabContent(isSelected, shell)
        }

    /**
     * Unlike the mind-trace and season tabs, this one ignores the selection flag and the
     * controller.
     */
    val energyTab: @Composable (Boolean, HomeShellController) -> Unit =
        { _, _ ->
            HomeTabPlaceholder("元气")
        }
}
