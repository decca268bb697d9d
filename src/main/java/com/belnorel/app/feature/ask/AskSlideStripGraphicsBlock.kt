package com.belnorel.app.feature.ask

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.graphics.GraphicsLayerScope
import kotlin.math.max

/** Shrinks and fades a slide by how much of it lies outside the viewport: a fully visible slide
 *  stays at scale 1 / alpha 1, a fully hidden one goes to scale 0.93 / alpha 0.7. */
internal class AskSlideStripGraphicsBlock(
    private val listState: LazyListState,
    private val index: Int,
) : Function1<GraphicsLayerScope, Unit> {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        val layoutInfo = listState.layoutInfo
        // Slides not laid out keep their last values; zero-size slides are skipped to avoid
        // dividing by zero.
        val item = layoutInfo.visibleItemsInfo.firstOrNull { it.index == index } ?: return
        if (item.size <= 0) return

        // Fraction of the slide's size that lies past the viewport's start and end edges.
        val left = max(0, layoutInfo.viewportStartOffset - item.offset)
        val right = max(0, item.offset + item.size - layoutInfo.viewportEndOffset)
        // Example: size 200 with 50 px past the start edge gives defocus 0.25, scale 0.9825, alpha
        // 0.925.
        val defocus = ((left + right).toFloat() / item.size).coerceIn(0f, 1f)
        val scale = 1f - 0.07f * defocus
        graphicsLayer.scaleX = scale
        graphicsLayer.scaleY = scale
        graphicsLayer.alpha = 1f - 0.3f * defocus
    }
}
