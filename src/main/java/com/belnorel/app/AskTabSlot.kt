/*
 * Forwards the visibility flag and shell controller unchanged to RootAskTab, holding no state
 * itself.
 */
package com.belnorel.app

import androidx.compose.runtime.Composable
import com.belnorel.app.root.RootAskTab
import com.belnorel.app.shell.HomeShellController

@Composable
fun AskTabSlot(
    visible: Boolean,
    controller: HomeShellController,
) = RootAskTab(visible, controller)
