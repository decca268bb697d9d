/*
 * Forwards a tapped TodayPlaceTool to openPlaceTool, as a callable object, together with the
 * navigation callbacks, profile flag, episodes and state holders that call needs. The MutableState
 * fields are shared with the screen and read on each call. The other fields are fixed at
 * construction.
 */
package com.belnorel.app.feature.today

import androidx.compose.runtime.MutableState
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.feature.today.model.HomeToolRoute
import com.belnorel.app.feature.today.model.TodayPlaceTool
import com.belnorel.app.feature.today.wendao.WenDaoEpisode

private class OpenPlaceToolAction(
    private val onOpenTool: (HomeToolRoute) -> Unit,
    private val hasFormalProfile: Boolean,
    private val onOpenProfileArchive: () -> Unit,
    private val onCreateProfile: () -> Unit,
    private val onOpenFamilyArchive: () -> Unit,
    private val onOpenSeasonTab: () -> Unit,
    private val currentEpisode: WenDaoEpisode,
    private val onOpenPlayer: () -> Unit,
    private val leadEpisode: WenDaoEpisode,
    private val onPlayPodcast: (WenDaoEpisode) -> Unit,
    private val profile: HomeProfile,
    private val hasViewedTodayReference: MutableState<Boolean>,
    private val feelingReply: MutableState<String?>,
) : (TodayPlaceTool) -> Unit {
    override fun invoke(tool: TodayPlaceTool) {
        // The tool goes last and everything is passed by name. Because hasFormalProfile is a plain
        // Boolean, a handler built before a profile exists keeps that old value.
        openPlaceTool(
            onOpenTool = onOpenTool,
            hasFormalProfile = hasFormalProfile,
            onOpenProfileArchive = onOpenProfileArchive,
            onCreateProfile = onCreateProfile,
            onOpenFamilyArchive = onOpenFamilyArchive,
            onOpenSeasonTab = onOpenSeasonTab,
            currentEpisode = currentEpisode,
            onOpenPlayer = onOpenPlayer,
            leadEpisode = leadEpisode,
            onPlayPodcast = onPlayPodcast,
            profile = profile,
            hasViewedTodayReference = hasViewedTodayReference,
            feelingReply = feelingReply,
            tool = tool,
        )
    }
}
