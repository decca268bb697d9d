/*
 * Reacts to every emitted profile selection without using the value: runs the three preheat
 * callbacks in order, then the current hooks' profile-changed callback.
 */
package com.belnorel.app.shell

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

internal class HomeShellSelectionCollector(
    private val preheatMoodHistory: () -> Unit,
    private val preheatSchedulePick: () -> Unit,
    private val preheatAskDeck: () -> Unit,
    private val currentHooks: State<HomeShellHooks>
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        preheatMoodHistory()
        preheatSchedulePick()
        preheatAskDeck()
        // Read at emit time, so newer hooks are used.
        currentHooks.value.onSelectedProfileChanged()
    }
}
