/*
 * Draws the toast in an AnimatedVisibility scope and turns a null message into an empty string.
 */
package com.belnorel.app.feature.tools.homearrangement

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

@Composable
internal fun AnimatedVisibilityScope.ToastSlot(message: String?) {
    HomeArrangementToast(message.orEmpty())
}
