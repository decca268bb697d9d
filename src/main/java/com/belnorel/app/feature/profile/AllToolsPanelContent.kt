package com.belnorel.app.feature.profile

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.analytics.AnalyticsScreen
import com.belnorel.app.core.analytics.TrackScreen
import com.belnorel.app.feature.today.model.HomeToolRoute
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Inner content of the all-tools panel: the tool list, which closes the panel
// and then opens the picked tool.
@Composable
fun BoxWithConstraintsScope.AllToolsPanelContent(
    scope: CoroutineScope,
    onOpenTool: (HomeToolRoute) -> Unit,
    onOpenFamilyArchive: () -> Unit,
    showsAllTools: MutableState<Boolean>,
) {
    TrackScreen(AnalyticsScreen.profileAllTools)

    // Remembered so the callback is rebuilt only when the scope or either open callback changes.
    val onPickFromFullPanel: (ToolListItem) -> Unit = remember(scope, onOpenTool, onOpenFamilyArchive) {
        { item ->
            Analytics.click("all_tools_panel_shows_all_tools")
            showsAllTools.value = false
            // Close the panel first, then open the picked tool after a short delay.
            scope.launch {
                // If the scope is cancelled during this 250 ms wait, no tool opens.
                delay(250)
                when (val r = item.route) {
                    // An item without a route opens the family archive instead of a tool.
                    null -> onOpenFamilyArchive()
                    else -> onOpenTool(r)
                }
            }
        }
    }
    AllToolsPanel(onPick = onPickFromFullPanel)
}
