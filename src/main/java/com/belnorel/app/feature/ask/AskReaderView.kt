/*
 * Shows ask cards as a full-screen vertical pager, one card per page, and opens a chat overlay
 * when the reader taps an opener question or the ask button. AskReaderView owns the card list, the
 * hint flag and the chat route, and it asks AskReaderStore to prefetch details as pages change;
 * the store's details and failed flows flow back down into each AskReaderPage. When the reader
 * nears the end, more cards are merged into the list, and a card is recorded in read history once
 * it stays current for 1.2 seconds. AskReaderPage lays out one card: title, slide strip, dots or a
 * retry line, opener rows and the action bar.
 */
package com.belnorel.app.feature.ask

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.analytics.AnalyticsScreen
import com.belnorel.app.core.analytics.AnalyticsValue
import com.belnorel.app.core.analytics.TrackScreen
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.core.localAppSession
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.network.AppNetworkClient
import com.belnorel.app.core.prefs.AppPreferences
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.design.AppTopBarMetrics
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.SafeInsets
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.easeOut
import com.belnorel.app.design.localAppSafeInsets
import com.belnorel.app.design.pressable
import com.belnorel.app.feature.ask.slides.getTemplateKind
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop

/**
 * The default loadDetail builds a new AppNetworkClient on every call; callers can pass another
 * loader, which the store captures once.
 */
@Composable
fun AskReaderView(
    cards: List<AskCard>,
    profile: HomeProfile,
    more: () -> List<AskCard>,
    onClose: () -> Unit,
    loadDetail: suspend (String, UserSession?) -> AskCardDetail = { id, session ->
        AppNetworkClient().fetchAskCardDetail(id, session)
    },
) {
    val session = localAppSession.current
    val scope = rememberCoroutineScope()
    // remember has no keys, so the store keeps the first scope and loadDetail for the life of this
    // screen.
    val store = remember { AskReaderStore(scope, loadDetail) }
    // Copied from cards once, with no remember key, so later changes to the cards parameter are
    // not picked up; the list only grows through mergeMore.
    var cardsState by remember { mutableStateOf(cards) }
    // Null means no chat overlay is shown; a page sets it when the reader asks something, and
    // closing the overlay resets it.
    var route by remember { mutableStateOf<ReaderRoute?>(null) }
    var showsHint by remember {
        // Reads the open count before the effect below increments it, because remember runs during
        // composition and the effect runs afterwards, so the very first opening sees 0.
        mutableStateOf(AskReaderLogic.initialShowsHint(AppPreferences.shared.integer("ask.reader.swipeHintCount.v1")))
    }
    val details by store.details.collectAsState()
    val failed by store.failed.collectAsState()
    // The pageCount lambda reads cardsState, so the pager picks up appended cards without a new
    // pager state.
    val pagerState = rememberPagerState(pageCount = { cardsState.size })
    val insets = localAppSafeInsets.current

    // Runs once per entry into the screen: counts the visit, prefetches around page 0 and may
    // append more cards straight away.
    LaunchedEffect(Unit) {
        AppPreferences.shared.setInteger(
            "ask.reader.swipeHintCount.v1",
            AppPreferences.shared.integer("ask.reader.swipeHintCount.v1") + 1,
        )
        store.prefetch(cardsState, 0, session.userSession.value)
        if (AskReaderLogic.shouldAppendOnAppear(cardsState.size)) {
            // A null result from mergeMore means nothing new, so the current list is kept.
            cardsState = AskReaderLogic.mergeMore(cardsState, more()) ?: cardsState
        }
    }
    // The collector lives as long as this pager state and reacts to each settled page change.
    LaunchedEffect(pagerState) {
        // drop(1) skips the page emitted on subscription, which the first effect already handled,
        // and distinctUntilChanged ignores repeated indexes.
        snapshotFlow { pagerState.currentPage }
            .distinctUntilChanged()
            .drop(1)
            .collect { index ->
                showsHint = false
                store.prefetch(cardsState, index, session.userSession.value)
                if (AskReaderLogic.shouldAppendMore(index, cardsState.size)) {
                    cardsState = AskReaderLogic.mergeMore(cardsState, more()) ?: cardsState
                }
            }
    }

    // Null when the list is empty, and in that case the effect below returns at once.
    val currentID = cardsState.getOrNull(pagerState.currentPage)?.id
    // Keyed on the id, so swiping away within 1.2 seconds cancels the delay and that card is never
    // recorded.
    LaunchedEffect(currentID) {
        val id = currentID ?: return@LaunchedEffect
        // A card counts as read only after it has stayed on screen for a moment.
        delay(1_200)
        // Looks the card up again in the current list after the delay; if the id is no longer
        // there, nothing is recorded.
        val card = cardsState.firstOrNull { it.id == id } ?: return@LaunchedEffect
        AskReadHistory.shared.record(card)
    }

    AskPushHost(
        route = route,
        onCloseRoute = { route = null },
        content = {
            BoxWithConstraints(Modifier.fillMaxSize()) {
                // Pages index cardsState directly; the index stays valid because pageCount is the
                // same list's size.
                VerticalPager(
                    state = pagerState,
                    modifier = Modifier.fillMaxSize(),
                ) { page ->
                    val card = cardsState[page]
                    // Stays null until the store has a detail for this id, and the page renders a
                    // partial layout meanwhile.
                    val detail = details[card.id]
                    AskReaderPage(
                        card = card,
                        detail = detail,
                        failed = card.id in failed,
                        hintVisible = showsHint && page == 0,
                        width = maxWidth.value,
                        height = maxHeight.value,
                        insets = insets,
                        onChat = { opener ->
                            route = ReaderRoute(card, opener)
                        },
                        onRetry = { store.load(card.id, session.userSession.value) },
                    )
                }

                // Drawn after the pager in the same box, so the close button floats above every
                // page and does not scroll with them.
                Row(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .fillMaxWidth()
                        .padding(top = insets.top, start = AppTopBarMetrics.horizontalPadding),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    AppCloseButton(onClick = onClose)
                }
            }
        },
        chatOverlay = { value ->
            AskChatHost(
                AskChatSeed(
                    value.card,
                    details[value.card.id],
                    null,
                    if (profile.isPreview) null else profile.id,
                    profile.name,
                    { session.userSession.value },
                ),
                "问问",
                value.question,
                null,
                { route = null },
            )
            TrackScreen(AnalyticsScreen.askChat, params = mapOf("content_id" to AnalyticsValue.string(value.card.id)))
        },
    )
}

/**
 * Lays out one card in a fixed width by height box: the top row sits below the top inset,
 * fixed-height slots follow for the dots and the openers, and a weighted spacer pushes the action
 * bar down to the bottom inset.
 */
@Composable
fun AskReaderPage(
    card: AskCard,
    detail: AskCardDetail?,
    failed: Boolean,
    hintVisible: Boolean,
    width: Float,
    height: Float,
    insets: SafeInsets,
    onChat: (String?) -> Unit,
    onRetry: () -> Unit,
) {
    // Null when the card has no slide; every colour use below then falls back to the shared
    // BiographyStyle colours.
    val tint = remember(card.id) {
        card.slide?.let { slide -> getTemplateKind(slide).pageTint(slide.palette) }
    }
    // Recomputed when detail arrives, so the slide count and the dots can change once loading
    // finishes.
    val kinds = remember(detail) { askSlideKinds(detail) }
    val slideHeight = AskReaderLogic.slideHeight(width, height, insets.top.value, insets.bottom.value)
    // Keeps slides at a 3:4 ratio: a 480 height gives 360 width, and 400 gives 300.
    val slideWidth = 360f * slideHeight / 480f
    val carouselState = rememberLazyListState()
    // Tracks which slide of kinds.size is showing, for the dots and the slide change effects.
    val current = rememberAskSlideCurrent(carouselState, kinds.size)
    AskSlideChangeEffects(carouselState, current, card.id)

    Column(
        modifier = Modifier
            .size(width = width.dp, height = height.dp)
            .background(tint?.background ?: BiographyStyle.paperDeep)
            .clipToBounds(),
    ) {
        // Padding is applied outside the fixed height, so the row takes the top inset plus
        // closeSpace in total: the bar height and the remaining bottom gap.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    top = insets.top,
                    bottom = (AskReaderPageMetrics.closeSpace - AppTopBarMetrics.height.value).dp,
                )
                .height(AppTopBarMetrics.height)
                .padding(horizontal = AppTopBarMetrics.horizontalPadding),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Reserves the same width as the close button that AskReaderView draws over this row,
            // so the title starts beside it rather than underneath it.
            Spacer(Modifier.size(AppTopBarMetrics.buttonSize))
            // Removes line breaks from the slide text to keep a one-line title, and falls back to
            // card.title when there is no slide or the text is empty.
            Text(
                text = remember(card.id) { card.slide?.text?.replace("\n", "")?.takeIf { it.isNotEmpty() } ?: card.title },
                style = TodayType.serif(17f, true),
                color = BiographyStyle.ink,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
        }

        // The two trailing lambdas log different click events: the first passes the chosen opener
        // on to chat, the second opens chat with no question.
        AskSlideStrip(
            card,
            detail,
            kinds,
            slideWidth,
            slideHeight,
            tint?.accent ?: BiographyStyle.vermilion,
            carouselState,
            { opener: String ->
                Analytics.click("ask_detail_opener", mapOf("content_id" to AnalyticsValue.string(card.id)))
                onChat(opener)
            },
            {
                Analytics.click("ask_detail_ask", mapOf("content_id" to AnalyticsValue.string(card.id)))
                onChat(null)
            },
        )

        // A fixed 24dp slot holds either the retry line or the dots, so the content below never
        // shifts between the two states.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(24.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // Retry shows only while there is no detail; once a detail exists the dots return even
            // if the id is still marked failed.
            if (failed && detail == null) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 24.dp)
                        .pressable(onClick = onRetry),
                    contentAlignment = Alignment.Center,
                ) {
                    Text("内容没加载出来，点这里再试一次", style = TodayType.serif(12f), color = BiographyStyle.vermilion)
                }
            } else {
                AskSlideDots(kinds.size, current.value, tint?.accent ?: BiographyStyle.vermilion)
            }
        }

        // The fixed 184dp block keeps the action bar in place whether there are zero or three
        // openers; it stays blank when the detail or its openers are missing.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(184.dp)
                .padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.Top,
        ) {
            detail?.openers?.takeIf { it.isNotEmpty() }?.let { openers ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(26.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text("点一句，直接问", style = TodayType.serif(13f, true), color = BiographyStyle.ink2)
                    Spacer(Modifier.weight(1f))
                    // The hint fades over 200ms; hintVisible is true only on page 0 and only until
                    // the first swipe.
                    val alpha by animateFloatAsState(
                        targetValue = if (hintVisible) 1f else 0f,
                        animationSpec = tween(200, easing = easeOut),
                        label = "readerHint",
                    )
                    // Once fully faded, the hint leaves the composition instead of staying as an
                    // invisible row.
                    if (alpha > 0f) {
                        Row(
                            modifier = Modifier.alpha(alpha),
                            horizontalArrangement = Arrangement.spacedBy(3.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            AskSymbol("chevron.compact.up", 13.dp, BiographyStyle.ink3, weight = FontWeight.SemiBold)
                            Text(
                                "上滑看下一篇",
                                style = TodayType.serif(11.5f),
                                color = BiographyStyle.ink3,
                                letterSpacing = 0.6.sp,
                            )
                        }
                    }
                }
                Column(modifier = Modifier.padding(top = 4.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // At most three openers are shown, however many the detail provides.
                    openers.take(3).forEach { question ->
                        AskReaderOpenerRow(question, tint?.accent ?: BiographyStyle.vermilion, tint?.onAccent ?: Color.White) {
                            Analytics.click("ask_detail_opener", mapOf("content_id" to AnalyticsValue.string(card.id)))
                            onChat(question)
                        }
                    }
                }
            }
        }

        Spacer(Modifier.weight(1f))

        // The bottom padding adds the safe inset, so the action bar clears the system gesture
        // area.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .padding(
                    top = 10.dp,
                    bottom = insets.bottom + 8.dp,
                ),
            contentAlignment = Alignment.TopStart,
        ) {
            AskDetailActionBar(
                card = card,
                onAsk = {
                    Analytics.click("ask_detail_ask", mapOf("content_id" to AnalyticsValue.string(card.id)))
                    onChat(null)
                },
                accentColor = tint?.accent ?: BiographyStyle.vermilion,
            )
        }
    }
}

/**
 * Renders a tappable single-line question pill with a round arrow badge at its end; pressable
 * comes before background in the chain, so the tap area is the whole row including its padding.
 */
@Composable
private fun AskReaderOpenerRow(text: String, accent: Color, onAccent: Color, onClick: () -> Unit) {
    val shape = ContinuousRoundedRectShape(16.dp)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .pressable(onClick = onClick)
            .heightIn(min = 46.dp)
            .background(Color.White.copy(alpha = 0.78f), shape)
            .border(0.8.dp, accent.copy(alpha = 0.18f), shape)
            .padding(
                start = 16.dp,
                top = 8.dp,
                end = 9.dp,
                bottom = 8.dp,
            ),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight lets the text take all the width the badge leaves, and long questions are cut
        // with an ellipsis.
        Text(text, style = TodayType.serif(14f), color = BiographyStyle.ink, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
        Box(Modifier.size(28.dp).background(accent, CircleShape), contentAlignment = Alignment.Center) {
            AskSymbol("arrow.up", 12.dp, onAccent, weight = FontWeight.Bold)
        }
    }
}
