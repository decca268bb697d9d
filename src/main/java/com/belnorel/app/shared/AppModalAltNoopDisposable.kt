/*
 * An effect disposal result that does nothing, for effects with nothing to undo.
 */
package com.belnorel.app.shared

import androidx.compose.runtime.DisposableEffectResult

class AppModalAltNoopDisposable : DisposableEffectResult {
    override fun dispose() {
    }
}
