/*
 * Supplies the action sheet's content as a composable lambda object: each composition reads the
 * selected area and renders HomeCareActionSheet with the current action and completion payload.
 * The confirm and swap callbacks are built inside remember, so the same lambda instance is reused
 * across recompositions until one of its keys changes. Each callback logs an analytics click first
 * and then calls toggleCompletion or changeAction, passing along the shared MutableState holders
 * for area, time and feedback.
 */
package com.belnorel.app.feature.tools.homecare

import android.view.View

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.shared.AppLightFeedback
import com.belnorel.app.shared.AppLightInteractionRecord
import com.belnorel.app.shared.AppLightInteractionStore

import java.time.Instant

internal class HomeCareActionSheetContent(
    private val currentAction: HomeCareAction,
    private val selectedCompletionPayload: HomeCareCompletionPayload?,
    private val selectedCompletion: AppLightInteractionRecord?,
    private val lightStore: AppLightInteractionStore,
    private val ownerID: String,
    private val nowProvider: () -> Instant,
    private val termName: String,
    private val view: View,
    private val segment: HomeCareTimeSegment,
    private val selectedArea: MutableState<HomeCareArea>,
    private val now: MutableState<Instant>,
    private val lightFeedback: MutableState<AppLightFeedback?>,
    private val actionOverrides: SnapshotStateMap<HomeCareArea, Int>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Reading .value here subscribes this composition to the selected area, so a new selection
        // re-runs invoke and the sheet receives the new area.
        val area = selectedArea.value
        // The keys cover the plain values the lambda captures, such as the completion record and
        // action. When the content is rebuilt with a different record, the lambda is recreated, so
        // toggleCompletion never receives a stale record.
        val onToggle = remember(
            selectedCompletion,
            lightStore,
            ownerID,
            nowProvider,
            currentAction,
            termName,
            view,
        ) {
            {
                Analytics.click("action_sheet_toggle_completion")
                toggleCompletion(
                    record = selectedCompletion,
                    store = lightStore,
                    ownerID = ownerID,
                    clock = nowProvider,
                    action = currentAction,
                    seasonTitle = termName,
                    areaState = selectedArea,
                    completedAtState = now,
                    feedbackState = lightFeedback,
                    view = view,
                )
            }
        }
        // This callback is rebuilt only when segment.ordinal or view changes. Its other captures
        // are state holders and the override map.
        val onChangeAction = remember(segment.ordinal, view) {
            {
                Analytics.click("action_sheet_change_action")
                changeAction(actionOverrides, segment, selectedArea, view)
            }
        }

        HomeCareActionSheet(
            action = currentAction,
            payload = selectedCompletionPayload,
            area = area,
            onConfirm = onToggle,
            onSwap = onChangeAction,
        )
    }
}
