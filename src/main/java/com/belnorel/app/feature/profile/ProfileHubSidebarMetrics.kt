/*
 * Sizes the profile hub sidebar drawer, converts between drag offset and reveal fraction, and
 * holds its spring, dismiss and opacity constants.
 */
package com.belnorel.app.feature.profile

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.max
import kotlin.math.min

internal object ProfileHubSidebarMetrics {
    val edgeShadowWidth = 26.dp

    fun width(pageWidth: Dp): Dp {
        val value = pageWidth.value
        // The result is 82% of the page, at least 282 and at most 340, but never wider than the
        // page: 400 gives 328, 300 gives 282, and 250 gives 250.
        return min(max(value * 0.82f, 282f), min(value, 340f)).dp
    }

    fun revealedWidth(width: Dp, progress: Float, dragOffset: Dp): Dp {
        return max(min(width.value * progress - dragOffset.value, width.value), 0f).dp
    }

    fun revealProgress(width: Dp, revealed: Dp): Float {
        return if (width.value > 0f) max(revealed.value / width.value, 0f) else 0f
    }

    fun shouldDismiss(translation: Float, predictedEndTranslation: Float): Boolean {
        return translation > DISMISS_TRANSLATION || predictedEndTranslation > DISMISS_PREDICTED
    }

    const val OPEN_RESPONSE = 0.36f
    const val CLOSE_RESPONSE = 0.34f
    const val OPEN_DAMPING = 0.88f
    const val CLOSE_DAMPING = 0.9f
    const val DISMISS_TRANSLATION = 72f
    const val DISMISS_PREDICTED = 120f
    const val SCRIM_OPACITY = 0.17f
    const val EDGE_SHADOW_OPACITY = 0.14f
}
