/*
 * Wraps a controller in a composable function object that renders SetupSheet for that controller
 * when invoked.
 */
package com.belnorel.app.feature.tools.mindfulmoment

import androidx.compose.runtime.Composable

internal class ReadyScrollSetupSheet(
    private val controller: MindfulMomentController
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        SetupSheet(controller)
    }
}
