/*
 * Reads the current composable lambda from the State and invokes it, so assigning a new lambda
 * recomposes with it.
 */
package com.belnorel.app.shared

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
internal fun AppDialogContent(currentContent: State<@Composable () -> Unit>) {
    val stableCurrentContent = currentContent.value

    stableCurrentContent()
}
