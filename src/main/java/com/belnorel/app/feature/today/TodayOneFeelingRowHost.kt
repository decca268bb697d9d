/*
 * Wraps the feeling row for one candidate so that choosing a feeling records a tap for the
 * candidate's kind, passes the feeling to the caller, and then hands the shared deck, index, phase
 * and seals state to completeTodayOneThingSection.
 */
package com.belnorel.app.feature.today

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.belnorel.app.feature.today.model.TodayFeeling
import com.belnorel.app.feature.today.model.TodayTone
import com.belnorel.app.shared.AppLightInteractionStore

/** Shows the feeling row for [candidate]; picking a feeling records the tap and completes the candidate. */
internal class TodayOneFeelingRowHost(
    private val tone: TodayTone,
    private val candidate: TodayOneThingCandidate,
    private val onFeeling: (TodayFeeling) -> Unit,
    private val ctx: State<TodayOneThingContext>,
    private val lightStore: AppLightInteractionStore,
    private val deck: MutableState<List<TodayOneThingCandidate>>,
    private val index: MutableIntState,
    private val phase: MutableState<TodayOnePhase>,
    private val seals: MutableState<List<String>>,
) {
    /**
     * As an invoke operator, a host instance can be called like a composable function, for example
     * host().
     */
    @Composable
    operator fun invoke() {
        TodayOneFeelingRow(
            tone,
            { feeling ->
                TodayOneThingStore.recordTap(candidate.kind)
                onFeeling(feeling)
                // This runs only after onFeeling, so the caller receives the feeling before
                // completion is handed the shared state.
                completeTodayOneThingSection(lightStore, ctx, deck, index, phase, seals, candidate, feeling)
            },
        )
    }
}
