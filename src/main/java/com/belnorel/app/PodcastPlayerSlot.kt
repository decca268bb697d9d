/*
 * Composable entry that hands the shell controller straight to PodcastPlayerPageDestination with
 * nothing added.
 */
package com.belnorel.app

import androidx.compose.runtime.Composable
import com.belnorel.app.feature.podcast.PodcastPlayerPageDestination
import com.belnorel.app.shell.HomeShellController

@Composable
fun PodcastPlayerSlot(c: HomeShellController) = PodcastPlayerPageDestination(c)
