/*
 * Stops compass heading updates on the view model when the owning Compose effect is disposed.
 */
package com.belnorel.app.feature.tools.directioncompass

import androidx.compose.runtime.DisposableEffectResult

private class StopHeadingDisposable(
    private val viewModel: DirectionCompassViewModel,
) : DisposableEffectResult {
    override fun dispose() = viewModel.stopHeading()
}
