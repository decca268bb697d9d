/*
 * Composable entry that hands the shell controller straight to MoodMemoirDestination with nothing
 * added.
 */
package com.belnorel.app

import androidx.compose.runtime.Composable
import com.belnorel.app.feature.tools.moodjournal.MoodMemoirDestination
import com.belnorel.app.shell.HomeShellController

@Composable
fun MoodMemoirSlot(c: HomeShellController) = MoodMemoirDestination(c)
