package com.belnorel.app.feature.today

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import kotlinx.coroutines.delay

/** Waits while the receipt is shown, then moves on to the next candidate if still in the receipt phase. */
internal suspend fun advanceTodayOneReceipt(
    receipt: TodayOneReceipt,
    current: TodayOneThingCandidate?,
    phase: MutableState<TodayOnePhase>,
    slideForward: MutableState<Boolean>,
    ctx: State<TodayOneThingContext>,
    deck: MutableState<List<TodayOneThingCandidate>>,
    index: MutableIntState,
) {
    delay(2_400)
    // The phase may have left Receipt during the 2.4 s wait; then nothing moves.
    if (phase.value !is TodayOnePhase.Receipt) return
    slideForward.value = true
    rebuildDeck(current, ctx, deck, index, phase, false, receipt.index)
    if (current?.id == receipt.candidate.id && deck.value.size > 1) {
        // Wraps to the start: with 3 candidates, index 2 becomes 0.
        index.value = (index.value + 1) % deck.value.size
    }
}
