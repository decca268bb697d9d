/*
 * Supplies the default composable slots for the home shell, each a lambda that receives the shell
 * controller (and, for some tabs, boolean flags) and renders placeholder or default content. Most
 * slots just delegate to a placeholder composable, while the two tool entries bind their action to
 * a close method on the controller passed in.
 */
package com.belnorel.app.shell

import androidx.compose.runtime.Composable
import com.belnorel.app.ink.InkGlyphKind

object HomeShellDefaultSlots {
    /**
     * Forwards the destination and controller unchanged to the placeholder page.
     */
    internal val secondaryPage: @Composable (HomeSecondaryDestination, HomeShellController) -> Unit =
        { destination, c -> HomeSecondaryPlaceholderPage(destination, c) }

    /**
     * The controller argument is ignored here.
     */
    internal val settingsSidebar: @Composable (HomeShellController) -> Unit =
        { HomeSettingsSidebarPlaceholder() }

    internal val playerPage: @Composable (HomeShellController) -> Unit =
        { HomePlayerPagePlaceholder(it) }

    /**
     * The boolean is forwarded as is, and its meaning is left to the default content composable.
     */
    internal val mindTraceTab: @Composable (Boolean, HomeShellController) -> Unit =
        { z, c -> DefaultMindTraceTabContent(z, c) }

    internal val seasonTab: @Composable (Boolean, HomeShellController) -> Unit =
        { z, c -> DefaultSeasonTabContent(z, c) }

    /**
     * Both arguments are ignored, so only the fixed label is shown.
     */
    internal val vitalityTab: @Composable (Boolean, HomeShellController) -> Unit =
        { _, _ -> HomeTabPlaceholder("\u5143\u6c14") }

    internal val todayTab: @Composable (Boolean, Boolean, HomeShellController) -> Unit =
        { _, _, _ -> HomeTabPlaceholder("\u4eca\u65e5") }

    internal val profileTab: @Composable (HomeShellController) -> Unit =
        { HomeTabPlaceholder("\u6211\u7684") }

    // Intentionally renders nothing.
    internal val emptyContent: @Composable (HomeShellController) -> Unit =
        { }

    // Intentionally renders nothing.
    internal val emptyExtraContent: @Composable (HomeShellController) -> Unit =
        { }

    /**
     * The bound method reference targets the controller passed to this slot, so the entry's action
     * calls closeMoodComposeStage on that instance.
     */
    internal val moodComposeStageTool: @Composable (HomeShellController) -> Unit =
        { c ->
            ToolEntryPlaceholder("\u8bb0\u4e00\u7b14", c::closeMoodComposeStage, glyph = InkGlyphKind.Close)
        }

    internal val moodMemoirTool: @Composable (HomeShellController) -> Unit =
        { c ->
            ToolEntryPlaceholder("\u5fc3\u60c5\u56de\u5fc6\u5f55", c::closeMoodMemoir, glyph = InkGlyphKind.Close)
        }
}
