/*
 * Builds the home-care page's scrolling column as a composable function object, invoked with a
 * ColumnScope, that draws the scene header and then a paper column holding the area row, heading,
 * care sheets and a closing note. All inputs arrive through the constructor. The MutableState and
 * SnapshotStateMap holders are handed on to the child content objects as the holders themselves,
 * so a write in one child recomposes every part that reads them. Taps in the scene and in the area
 * row both go through one private handler, and each child content object is built and then invoked
 * at once with ().
 */
package com.belnorel.app.feature.tools.homecare

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.Haptics
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.biography.ink.BiographySceneModel
import com.belnorel.app.feature.season.SeasonTermContext
import com.belnorel.app.feature.season.support.ShrinkText
import com.belnorel.app.shared.AppLightFeedback
import com.belnorel.app.shared.AppLightInteractionRecord
import com.belnorel.app.shared.AppLightInteractionStore
import com.belnorel.app.shared.TopPullStretchState

import java.time.Instant

/**
 * Scroll content of the home-care page: the scene block, followed by a paper sheet holding the
 * area row, the heading, the care sheets and the closing note.
 */
internal class HomeCareScrollContent(
    private val width: Dp,
    private val sceneH: Dp,
    private val pullStretch: TopPullStretchState,
    private val lights: Map<HomeCareArea, HomeCareRoomLight>,
    private val segment: HomeCareTimeSegment,
    private val phase: Double,
    private val season: BiographySceneModel.Season,
    private val termIndex: Int,
    private val view: android.view.View,
    private val selectedArea: MutableState<HomeCareArea>,
    private val gloss: MutableState<HomeCareGloss?>,
    private val termName: String,
    private val context: SeasonTermContext,
    private val todayCompletedAreas: List<HomeCareArea>,
    private val hasAnyLight: Boolean,
    private val now: MutableState<Instant>,
    private val reduceMotion: Boolean,
    private val dayKey: String,
    private val recentRecords: List<AppLightInteractionRecord>,
    private val currentAction: HomeCareAction,
    private val selectedCompletionPayload: HomeCareCompletionPayload?,
    private val selectedCompletion: AppLightInteractionRecord?,
    private val lightStore: AppLightInteractionStore,
    private val ownerID: String,
    private val nowProvider: () -> Instant,
    private val lightFeedback: MutableState<AppLightFeedback?>,
    private val actionOverrides: SnapshotStateMap<HomeCareArea, Int>,
    private val termTask: HomeCareTermTask,
    private val isTermTaskDone: Boolean,
    private val termSubjectID: String,
    private val onOpenSeasonLifestyle: () -> Unit,
    private val onOpenCompass: () -> Unit,
    private val onOpenHomeArrangement: () -> Unit,
) : @Composable (ColumnScope) -> Unit {

    // Shared by the scene and the area row: selecting an area clears any open gloss.
    private fun onAreaSelected(area: HomeCareArea) {
        // The haptic plays on every call, even when the tapped area is already selected, because
        // nothing compares it with the current value first.
        Haptics.selection()
        selectedArea.value = area
        gloss.value = null
    }

    // Because the class implements @Composable (ColumnScope) -> Unit, an instance can be passed
    // anywhere a column content lambda is expected.
    @Composable
    override fun invoke(scope: ColumnScope) {
        // Putting ColumnScope in as receiver makes column-only modifiers and extensions usable in
        // the body below.
        with(scope) {
            // The remembered lambda reads pullPx only when the scene block calls it, so pull
            // changes need not recompose this function. A new reader is made only when a different
            // pullStretch instance arrives.
            val pullPx = remember(pullStretch) { { pullStretch.pullPx } }
            // Scene header with the selectable rooms.
            HomeCareSceneBlock(
                width = width,
                height = sceneH,
                pullOffset = pullPx,
                rooms = lights,
                area = selectedArea.value,
                segment = segment,
                hours = phase,
                season = season,
                index = termIndex,
                onAreaSelected = ::onAreaSelected,
                content = {
                    HomeCareDateContent(
                        segment = segment,
                        termName = termName,
                        context = context,
                        todayCompletedAreas = todayCompletedAreas,
                        hasAnyLight = hasAnyLight,
                        now = now,
                    )()
                },
            )

            // The same bound handler is reused here so that a tap in the area row and a tap in the
            // scene change selection, haptics and gloss the same way.
            val select = ::onAreaSelected
            // Paper sheet below the scene.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(BiographyStyle.paperDeep)
                    .padding(bottom = 56.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Reading selectedArea.value here means a selection made from either entry point
                // recomposes this row.
                HomeCareAreaRow(
                    area = selectedArea.value,
                    lights = lights,
                    instant = reduceMotion,
                    onSelect = select,
                    modifier = Modifier
                        .padding(horizontal = 24.dp)
                        .padding(top = 8.dp),
                )

                // headingWidth takes off the 24 dp horizontal padding on both sides and is passed
                // as a raw dp Float, not pixels; for example, width 390 dp gives 342f. onOpenGloss
                // logs a click and then sets gloss, the same state that onAreaSelected clears.
                HomeCareHeadingBlock(
                    selectedArea = selectedArea.value,
                    selectedSegment = segment,
                    dayKey = dayKey,
                    headingWidth = (width - 48.dp).value,
                    reduceMotion = reduceMotion,
                    onOpenGloss = {
                        Analytics.click("classic_line_biography_gloss")
                        gloss.value = it
                    },
                    modifier = Modifier.padding(horizontal = 24.dp).padding(top = 20.dp),
                )

                // The 14 dp inset is narrower than the 24 dp used for the text blocks, so the
                // sheets sit wider. spacedBy puts 18 dp only between sheets that are present, so a
                // skipped journal sheet leaves no empty gap.
                Column(
                    modifier = Modifier.padding(horizontal = 14.dp).padding(top = 26.dp),
                    verticalArrangement = Arrangement.spacedBy(18.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The action sheet gets the state holders themselves, so it can write
                    // selectedArea, now, lightFeedback and actionOverrides, and this page then
                    // recomposes with the new values.
                    HomeCareSheet {
                        HomeCareActionSheetContent(
                            currentAction = currentAction,
                            selectedCompletionPayload = selectedCompletionPayload,
                            selectedCompletion = selectedCompletion,
                            lightStore = lightStore,
                            ownerID = ownerID,
                            nowProvider = nowProvider,
                            termName = termName,
                            view = view,
                            segment = segment,
                            selectedArea = selectedArea,
                            now = now,
                            lightFeedback = lightFeedback,
                            actionOverrides = actionOverrides,
                        )()
                    }
                    // The term sheet shares lightStore, ownerID, now and lightFeedback with the
                    // action sheet, but it works against termSubjectID instead of the selected
                    // area.
                    HomeCareSheet {
                        HomeCareTermSheetContent(
                            termName = termName,
                            termTask = termTask,
                            isTermTaskDone = isTermTaskDone,
                            context = context,
                            lightStore = lightStore,
                            ownerID = ownerID,
                            termSubjectID = termSubjectID,
                            onOpenSeasonLifestyle = onOpenSeasonLifestyle,
                            now = now,
                            lightFeedback = lightFeedback,
                        )()
                    }
                    // With an empty recentRecords list the journal sheet is left out completely,
                    // not drawn empty.
                    if (recentRecords.isNotEmpty()) {
                        HomeCareSheet {
                            HomeCareJournalSheetContent(
                                recentRecords = recentRecords,
                                now = now,
                            )()
                        }
                    }
                    // The last sheet only forwards the two navigation callbacks and holds no state
                    // of its own.
                    HomeCareSheet {
                        HomeCareMoreSheetContent(
                            onOpenCompass = onOpenCompass,
                            onOpenHomeArrangement = onOpenHomeArrangement,
                        )()
                    }
                }

                // A fixed closing note set in 11 pt serif. Its colour is ink3 with alpha scaled to
                // 80 percent of ink3's own alpha, so a fully opaque ink3 gives 0.8. minScale 0.75f
                // is passed to ShrinkText.
                ShrinkText(
                    "安居雅事把古人的居家讲究讲成今天的日常照看，不是装修、健康或风水判断。",
                    TodayType.serif(11f),
                    BiographyStyle.ink3.copy(alpha = BiographyStyle.ink3.alpha * 0.8f),
                    modifier = Modifier.padding(horizontal = 24.dp).padding(top = 36.dp),
                    minScale = 0.75f,
                )
            }
        }
    }
}
