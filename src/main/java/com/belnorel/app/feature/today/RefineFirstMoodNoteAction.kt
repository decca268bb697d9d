/*
 * Turns the lamp card's refine tap into a no-argument callable that calls refineFirstMoodNote. The
 * profile and tool-opening callback are fixed at construction, and the value of the shared clock
 * state is read when the tap happens.
 */
package com.belnorel.app.feature.today

import androidx.compose.runtime.MutableState
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.feature.today.model.HomeToolRoute
import java.time.Instant

private class RefineFirstMoodNoteAction(
    private val profile: HomeProfile,
    private val onOpenTool: (HomeToolRoute) -> Unit,
    private val clock: MutableState<Instant>,
) : () -> Unit {
    override fun invoke() {
        refineFirstMoodNote(
            profile = profile,
            onOpenTool = onOpenTool,
            clock = clock,
        )
    }
}

/** The lamp card's "refine" callback. */
internal fun profileTapHandler(profile: HomeProfile, onOpenTool: (HomeToolRoute) -> Unit, clock: MutableState<Instant>): () -> Unit =
    RefineFirstMoodNoteAction(profile, onOpenTool, clock)
