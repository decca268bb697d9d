/*
 * Shows the tool sheet for the place held in shownPlace and turns a picked tool into a call to
 * openPlaceTool. The constructor holds every callback and state holder that openPlaceTool needs,
 * and Content bundles them into one remembered pick handler. A pick clears selectedPlace at once,
 * then opens the tool from a coroutine in scope after a short pause.
 */
package com.belnorel.app.feature.today

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.feature.today.model.HomeToolRoute
import com.belnorel.app.feature.today.model.TodayPlace
import com.belnorel.app.feature.today.model.TodayPlaceTool
import com.belnorel.app.feature.today.model.TodayTone
import com.belnorel.app.feature.today.wendao.WenDaoEpisode

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 场所工具抽屉。
 *
 * 选中工具后先关闭抽屉（清空 [selectedPlace]），等待 250ms 收起动画后再打开对应工具。
 */
internal class TodayPlaceContent(
    private val shownPlace: MutableState<TodayPlace?>,
    private val tone: TodayTone,
    private val scope: CoroutineScope,
    private val hasFormalProfile: Boolean,
    private val profile: HomeProfile,
    private val onOpenTool: (HomeToolRoute) -> Unit,
    private val onOpenProfileArchive: () -> Unit,
    private val onCreateProfile: () -> Unit,
    private val onOpenFamilyArchive: () -> Unit,
    private val onOpenSeasonTab: () -> Unit,
    private val currentEpisode: WenDaoEpisode,
    private val onOpenPlayer: () -> Unit,
    private val leadEpisode: WenDaoEpisode,
    private val onPlayPodcast: (WenDaoEpisode) -> Unit,
    private val selectedPlace: MutableState<TodayPlace?>,
    private val hasViewedTodayReference: MutableState<Boolean>,
    private val feelingReply: MutableState<String?>,
) {
    @Composable
    fun Content() {
        // Reading the state value during composition makes the sheet recompose when shownPlace
        // changes; when it is null, nothing is drawn.
        val place = shownPlace.value
        if (place != null) {
            // The handler is rebuilt only when a keyed input changes; the three MutableState
            // holders are captured as objects rather than used as keys.
            val onPick = remember(scope, hasFormalProfile, profile, onOpenTool, onOpenProfileArchive, onCreateProfile, onOpenFamilyArchive, onOpenSeasonTab, currentEpisode, onOpenPlayer, leadEpisode, onPlayPodcast) {
                { tool: TodayPlaceTool ->
                    selectedPlace.value = null
                    scope.launch {
                        // If scope is cancelled during this delay, the tool is never opened.
                        delay(250)
                        openPlaceTool(onOpenTool, hasFormalProfile, onOpenProfileArchive, onCreateProfile, onOpenFamilyArchive, onOpenSeasonTab, currentEpisode, onOpenPlayer, leadEpisode, onPlayPodcast, profile, hasViewedTodayReference, feelingReply, tool)
                    }
                    // Returns Unit, so the lambda is (TodayPlaceTool) -> Unit instead of yielding
                    // the Job from launch.
                    Unit
                }
            }
            TodayPlaceSheet(place, tone, onPick)
        }
    }
}
