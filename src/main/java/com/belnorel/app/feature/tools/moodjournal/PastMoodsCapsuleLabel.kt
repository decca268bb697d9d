/*
 * Renders the top bar capsule label for past moods.
 */
package com.belnorel.app.feature.tools.moodjournal

import androidx.compose.runtime.Composable
import com.belnorel.app.ink.InkTopBarCapsuleLabel

/**
 * The label is a fixed string, not a localized resource.
 */
internal val pastMoodsCapsuleLabel: @Composable () -> Unit = {
    InkTopBarCapsuleLabel(
        label = "往日心情"
    )
}
