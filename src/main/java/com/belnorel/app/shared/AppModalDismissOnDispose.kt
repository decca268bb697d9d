/*
 * When the surrounding Compose effect is disposed, this asks the portal to dismiss the
 * presentation with the stored ID.
 */
package com.belnorel.app.shared

import androidx.compose.runtime.DisposableEffectResult

class AppModalDismissOnDispose(
    private val portal: AppPresentationPortal,
    private val presentationID: String,
) : DisposableEffectResult {
    override fun dispose() {
        portal.dismiss(presentationID)
    }
}
