/*
 * Renders the gloss card inside an AnimatedVisibilityScope from a remembered one-slot holder fed
 * by the shared gloss state; the card's close action logs an analytics click and clears that
 * state.
 */
package com.belnorel.app.feature.tools.directioncompass

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics

// 记住最后一次非空的 gloss，关闭动画期间卡片内容仍然可见。
@Composable
internal fun AnimatedVisibilityScope.DirectionCompassGlossContent(
    gloss: MutableState<CompassGloss?>,
) {
    // A plain remembered array can be written during composition without starting another
    // recomposition, and it keeps its value across recompositions.
    val glossHolder = remember { arrayOfNulls<CompassGloss>(1) }
    gloss.value?.let { current -> glossHolder[0] = current }
    // Until some gloss has been set once, nothing is drawn.
    val currentGloss = glossHolder[0] ?: return
    Box(modifier = Modifier.padding(bottom = 24.dp), contentAlignment = Alignment.TopStart) {
        CompassGlossCard(
            gloss = currentGloss,
            onClose = {
                Analytics.click("biography_gloss_card_close")
                gloss.value = null
            },
        )
    }
}
