package com.belnorel.app.feature.ask

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.session.AppSession
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.SafeInsets
import com.belnorel.app.feature.ask.slides.AskSlideKind
import com.belnorel.app.feature.ask.slides.AskSlidePage
import kotlin.math.abs
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop

internal fun cardsOf(listState: MutableState<List<AskCard>>): List<AskCard> = listState.value

internal fun detailsOf(detailsState: State<Map<String, AskCardDetail>>): Map<String, AskCardDetail> = detailsState.value

internal fun failedOf(failedState: State<Set<String>>): Set<String> = failedState.value

internal fun isHintShown(hintState: MutableState<Boolean>): Boolean = hintState.value

internal fun setHintShown(hintState: MutableState<Boolean>, value: Boolean) {
    hintState.value = value
}

internal fun setRoute(routeState: MutableState<ReaderRoute?>, route: ReaderRoute?) {
    routeState.value = route
}

/** Appends the cards [more] deals that the reader doesn't hold yet. */
internal fun appendMore(more: () -> List<AskCard>, listState: MutableState<List<AskCard>>) {
    listState.value = AskReaderLogic.mergeMore(listState.value, more()) ?: listState.value
}

/** The reader body as [AskReaderViewContent] builds it: the pager with its floating close bar. */
@Composable
internal fun BoxWithConstraintsScope.AskReaderViewBody(
    pagerState: PagerState,
    insets: SafeInsets,
    listState: MutableState<List<AskCard>>,
    store: AskReaderStore,
    session: AppSession,
    detailsState: State<Map<String, AskCardDetail>>,
    failedState: State<Set<String>>,
    showsHintState: MutableState<Boolean>,
    routeState: MutableState<ReaderRoute?>,
    onClose: () -> Unit,
) {
    with(AskReaderBoxContent(pagerState, insets, listState, store, session, detailsState, failedState, showsHintState, routeState, onClose)) {
        invoke()
    }
}

/** [AskReaderPage] in the form the reader box uses: sizes in dp, a route for chats, a load for retries. */
@Composable
fun AskReaderPage(
    card: AskCard,
    detail: AskCardDetail?,
    failed: Boolean,
    showSwipeHint: Boolean,
    containerW: Dp,
    containerH: Dp,
    insets: SafeInsets,
    onRoute: (String) -> Unit,
    onLoad: () -> Unit,
) {
    AskReaderPage(card, detail, failed, showSwipeHint, containerW.value, containerH.value, insets, { onRoute(it ?: "") }, onLoad)
}

/** The slides of a card: its cover, one per detail section, then the ask slide. */
internal fun askSlideKinds(detail: AskCardDetail?): List<AskSlideKind> =
    listOf(AskSlideKind.Cover) + (detail?.sections?.indices?.map { AskSlideKind.Page(it) } ?: emptyList()) + AskSlideKind.Cta

/** The index of the slide nearest the strip's centre. */
@Composable
internal fun rememberAskSlideCurrent(state: LazyListState, count: Int): State<Int> = remember(state, count) {
    derivedStateOf {
        val info = state.layoutInfo
        val center = (info.viewportStartOffset + info.viewportEndOffset) / 2
        val nearest = info.visibleItemsInfo.minByOrNull { abs(it.offset + it.size / 2 - center) }
        (nearest?.index ?: 0).coerceIn(0, maxOf(count - 1, 0))
    }
}

/** A haptic and an analytics click on each slide change after the first. */
@Composable
internal fun AskSlideChangeEffects(state: LazyListState, current: State<Int>, cardID: String) {
    LaunchedEffect(state, cardID) {
        snapshotFlow { current.value }.distinctUntilChanged().drop(1).collect(AskSlideChangeCollector(cardID))
    }
}

internal fun askSlideStripLayer(listState: LazyListState, index: Int): GraphicsLayerScope.() -> Unit =
    AskSlideStripGraphicsBlock(listState, index)

/** The horizontal strip of a card's slides, snapping one slide at a time. */
@Composable
internal fun AskSlideStrip(
    card: AskCard,
    detail: AskCardDetail?,
    kinds: List<AskSlideKind>,
    slideWidth: Float,
    slideHeight: Float,
    accent: Color,
    carouselState: LazyListState,
    onOpener: (String) -> Unit,
    onAsk: () -> Unit,
) {
    val pages = remember(detail) { detail?.sections?.map { AskSlidePage(it.heading, it.body) } ?: emptyList() }
    val slideItem = AskSlideStripItemContent(
        kinds, slideWidth.dp, slideHeight.dp, carouselState, accent, ContinuousRoundedRectShape(12.dp),
        card, pages, detail, onOpener, onAsk,
    )
    LazyRow(
        state = carouselState,
        modifier = Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(horizontal = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        flingBehavior = rememberSnapFlingBehavior(carouselState),
    ) {
        // Lazy keys must fit in a Bundle, so a slide is keyed by its kind's name.
        items(kinds.size, key = AskSlideStripKeyLambda({ _, kind -> kind.toString() }, kinds), contentType = AskSlideStripContentTypeLambda(kinds)) { index ->
            slideItem(this, index)
        }
    }
}

/** One dot per slide; the current one is drawn in [accent]. */
@Composable
internal fun AskSlideDots(count: Int, current: Int, accent: Color) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp, androidx.compose.ui.Alignment.CenterHorizontally)) {
        repeat(count) { index ->
            Box(Modifier.size(6.dp).background(if (index == current) accent else accent.copy(alpha = 0.22f), CircleShape))
        }
    }
}
