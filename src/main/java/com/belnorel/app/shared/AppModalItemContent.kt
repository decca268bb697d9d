/*
 * Calls the composable that the State currently holds, passing the shown item as its argument.
 */
package com.belnorel.app.shared

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
internal fun <T : Any> AppModalItemContent(
    shown: T,
    currentContent: State<@Composable (T) -> Unit>
) {
    currentContent.value(shown)
}
