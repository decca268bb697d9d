package com.belnorel.app.feature.ask

import androidx.compose.runtime.DisposableEffectResult
import com.belnorel.app.shared.AppPresentationPortal

// Dismisses the presentation through the portal when the effect leaves composition.
class AskFlowPresenterDisposer(
    private val portal: AppPresentationPortal,
    private val presentationID: String,
): DisposableEffectResult {
    override fun dispose() {
        // Dismisses only this presentationID, when the owning effect leaves composition.
        portal.dismiss(presentationID)
    }
}
