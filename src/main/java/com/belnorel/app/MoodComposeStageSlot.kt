/*
 * Composable entry that passes the shell controller straight to MoodComposeStageDestination,
 * adding nothing.
 */
package com.belnorel.app

import androidx.compose.runtime.Composable
import com.belnorel.app.feature.tools.moodjournal.MoodComposeStageDestination
import com.belnorel.app.shell.HomeShellController

@Composable
fun MoodComposeStageSlot(c: HomeShellController) = MoodComposeStageDestination(c)
