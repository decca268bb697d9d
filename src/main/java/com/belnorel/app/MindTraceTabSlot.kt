/*
 * Forwards the visibility flag and shell controller unchanged to RootMindTraceTab, keeping no
 * state of its own.
 */
package com.belnorel.app

import androidx.compose.runtime.Composable
import com.belnorel.app.root.RootMindTraceTab
import com.belnorel.app.shell.HomeShellController

@Composable
fun MindTraceTabSlot(
    visible: Boolean,
    controller: HomeShellController,
) = RootMindTraceTab(visible, controller)
