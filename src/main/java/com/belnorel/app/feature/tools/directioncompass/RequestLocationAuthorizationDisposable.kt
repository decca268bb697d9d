/*
 * Clears the platform's location authorization request callback when the Compose effect holding it
 * is disposed.
 */
package com.belnorel.app.feature.tools.directioncompass

import androidx.compose.runtime.DisposableEffectResult

private class RequestLocationAuthorizationDisposable(
    private val platform: AndroidCompassPlatform,
) : DisposableEffectResult {
    override fun dispose() {
        platform.onRequestLocationAuthorization = null
    }
}
