package com.belnorel.app.feature.ask

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.belnorel.app.core.model.HomeProfile

// Flow cover content: the profile is read on composition, the dismiss action when it is invoked.
internal class AskFlowCoverContent(
    private val flow: AskFlow,
    private val currentProfile: State<HomeProfile>,
    private val currentDismiss: State<() -> Unit>,
) : @Composable ((() -> Float) -> Unit) {
    @Composable
    override fun invoke(backdropAlpha: () -> Float) {
        val profile = currentProfile.value
        // Profile is read during composition, so changes recompose the cover; dismiss is read only
        // at tap, so the latest lambda runs.
        AskFlowCover(
            flow = flow,
            profile = profile,
            backdropAlpha = backdropAlpha,
            onDismiss = { currentDismiss.value() },
        )
    }
}
