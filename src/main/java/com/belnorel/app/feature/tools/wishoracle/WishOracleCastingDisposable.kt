/*
 * Calls cancelCasting on the oracle state when the owning Compose effect is disposed.
 */
package com.belnorel.app.feature.tools.wishoracle

import androidx.compose.runtime.DisposableEffectResult

class WishOracleCastingDisposable(
    private val state: WishOracleState,
) : DisposableEffectResult {
    override fun dispose() {
        state.cancelCasting()
    }
}
