/*
 * Holds one portal item's id, its swappable composable content, an Animatable progress starting at
 * 0f, and an observable exiting flag.
 */
package com.belnorel.app.shared

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

internal class PortalEntry(
    val id: String,
    content: @Composable (() -> Float) -> Unit,
) {
    /**
     * Held in Compose state, so assigning new content recomposes readers.
     */
    var content by mutableStateOf(content)
    val progress: Animatable<Float, AnimationVector1D> = Animatable(0f)
    var exiting by mutableStateOf(false)
}
