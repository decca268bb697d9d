/*
 * Composable entry that hands the shell controller straight to RootSettingsSidebar, adding
 * nothing.
 */
package com.belnorel.app

import androidx.compose.runtime.Composable
import com.belnorel.app.root.RootSettingsSidebar
import com.belnorel.app.shell.HomeShellController

@Composable
fun SettingsSidebarSlot(c: HomeShellController) = RootSettingsSidebar(c)
