/*
 * Renders the composable that the State currently holds and reads it again on every recomposition.
 */
package com.belnorel.app.shared

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
internal fun AppModalContent(
    currentContent: State<@Composable () -> Unit>
) {
    currentContent.value()
}
