package com.belnorel.app.feature.tools.poetry

import androidx.compose.runtime.MutableState
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.shared.AppLightFeedback
import com.belnorel.app.shared.AppLightInteractionStore

/**
 * The trace flag, store, profile and feedback state are fixed when this is built. Each call hands
 * them to toggleCopy with the chosen entry and line.
 */
internal class PoetryCopyToggle(
    private val canLeaveTrace: Boolean,
    private val copyKey: (PoetryEntry, PoetryFamousLine) -> String,
    private val isCopied: (PoetryEntry, PoetryFamousLine) -> Boolean,
    private val lightStore: AppLightInteractionStore,
    private val profile: HomeProfile,
    private val lightFeedback: MutableState<AppLightFeedback?>,
) : (PoetryEntry, PoetryFamousLine) -> Unit {
    override fun invoke(
        entry: PoetryEntry,
        line: PoetryFamousLine,
    ) {
        toggleCopy(
            canLeaveTrace,
            copyKey,
            isCopied,
            lightStore,
            profile,
            lightFeedback,
            entry,
            line,
        )
    }
}
