/*
 * Draws one card of a horizontally scrolling slide strip, built once with data shared by every
 * card and then invoked per lazy-list item with that item's index. The index selects the slide
 * kind from items, and the card is rendered through AskSlideRender with the shared card, pages,
 * openers and callbacks. The card's graphics layer is built by askSlideStripLayer from the list
 * state and index, so its drawing follows scrolling.
 */
package com.belnorel.app.feature.ask

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.iosShadow
import com.belnorel.app.feature.ask.slides.AskSlideKind
import com.belnorel.app.feature.ask.slides.AskSlidePage
import com.belnorel.app.feature.ask.slides.AskSlideRender

/**
 * One card slot in the slide strip: a shadowed, clipped and bordered card whose
 * graphics layer follows the list's scroll state.
 */
internal class AskSlideStripItemContent(
    private val items: List<AskSlideKind>,
    private val cardWidth: Dp,
    private val cardHeight: Dp,
    private val listState: LazyListState,
    private val accent: Color,
    private val cardShape: ContinuousRoundedRectShape,
    private val card: AskCard,
    private val pages: List<AskSlidePage>,
    private val detail: AskCardDetail?,
    private val onOpener: (String) -> Unit,
    private val onAsk: () -> Unit,
) {
    /**
     * Called once per lazy item; index must lie inside items, or the lookup below throws
     * IndexOutOfBoundsException.
     */
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val kind = items[index]
        // The 10dp vertical padding makes each slot 20dp taller than cardHeight.
        Box(Modifier.padding(vertical = 10.dp)) {
            // The shadow is applied before the clip, and the clip and border share cardShape so
            // the border follows the same outline. The layer is remembered per listState and
            // index, so it is rebuilt only when either changes.
            Box(
                Modifier
                    .size(cardWidth, cardHeight)
                    .graphicsLayer(remember(listState, index) { askSlideStripLayer(listState, index) })
                    .iosShadow(
                        color = accent.copy(alpha = 0.22f),
                        radius = 12.dp,
                        dx = 0.dp,
                        dy = 5.dp,
                        shape = cardShape,
                    ).clip(cardShape)
                    .border(0.8.dp, BiographyStyle.ink.copy(alpha = 0.08f), cardShape),
            ) {
                // With no detail, the slide gets an empty opener list rather than null.
                AskSlideRender(
                    card = card,
                    kind = kind,
                    width = cardWidth,
                    cover = 480f,
                    pages = pages,
                    openers = detail?.openers ?: emptyList(),
                    onOpener = onOpener,
                    onAsk = onAsk,
                )
            }
        }
    }
}
