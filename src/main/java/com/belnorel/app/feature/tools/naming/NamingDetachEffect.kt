/*
 * Calls viewModel.detach() whenever the owning DisposableEffect is disposed, on leaving
 * composition or restarting.
 */
package com.belnorel.app.feature.tools.naming

import androidx.compose.runtime.DisposableEffectResult

internal class NamingDetachEffect(private val viewModel: NamingComposeViewModel) : DisposableEffectResult {
    override fun dispose() {
        viewModel.detach()
    }
}
