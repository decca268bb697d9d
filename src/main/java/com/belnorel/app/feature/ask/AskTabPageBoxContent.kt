/*
 * Builds the Ask tab page: a two-column card waterfall that scrolls vertically and supports
 * pull-to-refresh, set under an ink backdrop band, with a category bar, top bar, pet entry bubble
 * and flow presenter layered on top. The caller owns every piece of mutable state and passes it
 * in. invoke reads that state to lay out the page and starts keyed effects that restart on width,
 * generation, catalog key, profile, retap and height changes. The raw pull in pullRawPx is damped
 * by pullRawOffset and moves the scrolling column. releaseCheck springs the pull back and, past a
 * threshold, runs the timed refresh sequence. Card taps and hides, category picks and bubble
 * presses change the page through feed, hidingIDs and flow.
 */
package com.belnorel.app.feature.ask

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.analytics.AnalyticsEvent
import com.belnorel.app.core.analytics.AnalyticsValue
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.design.AppTopBarMetrics
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.Haptics
import com.belnorel.app.design.SwiftUIAnimation
import com.belnorel.app.design.easeInOut
import com.belnorel.app.design.easeOut
import com.belnorel.app.design.pressable
import com.belnorel.app.feature.mindtrace.data.DayKeys
import com.belnorel.app.feature.mindtrace.data.MindTraceClock
import com.belnorel.app.feature.mindtrace.data.MoodJournalStore
import com.belnorel.app.feature.mindtrace.data.moodOwnerID
import com.belnorel.app.feature.mindtrace.pet.MindTracePetContext
import com.belnorel.app.feature.mindtrace.pet.MindTracePetKind
import com.belnorel.app.feature.today.model.TodayDaypart
import com.belnorel.app.feature.today.scene.TodaySeasonScene
import com.belnorel.app.shared.AppSpinner
import com.belnorel.app.shell.HomeShellMetrics

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Holds the caller's state holders and settings for one render of the Ask page. invoke writes back
 * into several of them: pullRawPx, isRefreshing, refreshHold, transientEnter, footerContentY,
 * hidingIDs and flow. The companion holds the stateless helpers that do this work.
 */
internal class AskTabPageBoxContent(
    private val feed: AskFeedModel,
    private val density1: Float,
    private val scroll: ScrollState,
    private val loadsCatalog: Boolean,
    private val activeProfileID: String?,
    private val currentActiveProfileID: State<String>,
    private val currentUserSession: State<UserSession?>,
    private val scope: CoroutineScope,
    private val profile: HomeProfile,
    private val userSession: State<UserSession?>,
    private val retapToken: Int,
    private val reduceMotion: Boolean,
    private val isActive: Boolean,
    private val topInset: Float,
    private val season: TodaySeasonScene,
    private val isProfilePickerPresented: Boolean,
    private val onToggleProfilePicker: () -> Unit,
    private val onCreateProfile: () -> Unit,
    private val pullRawPx: MutableFloatState,
    private val isRefreshing: MutableState<Boolean>,
    private val refreshHold: MutableFloatState,
    private val transientEnter: MutableState<AnimationSpec<Float>?>,
    private val isAtTop: MutableState<Boolean>,
    private val generation: State<Int>,
    private val pageTurnArmed: MutableState<Boolean>,
    private val footerContentY: MutableFloatState,
    private val bubbleHint: MutableState<String?>,
    private val bubbleBlink: MutableState<Boolean>,
    private val leftColumn: State<List<AskCardInstance>>,
    private val rightColumn: State<List<AskCardInstance>>,
    private val isLoadingMore: State<Boolean>,
    private val hidingIDs: MutableState<Set<String>>,
    private val flow: MutableState<AskFlow?>,
    private val pageNumber: State<Int>,
    private val category: State<AskCategory>,
    private val petKind: MindTracePetKind,
    private val moodStore: MoodJournalStore
) {

    @Composable
    operator fun invoke(boxScope: BoxWithConstraintsScope) {
        // maxWidth and maxHeight are read as raw dp values, so every size derived below is in dp
        // and is later converted to pixels with density1.
        val width = boxScope.maxWidth.value
        val height1 = boxScope.maxHeight.value
        val columnWidth0 = AskTabPageMetrics.columnWidth(width)
        val topBarHeight = AppTopBarMetrics.height.value
        // The derived state is recreated when the height changes and recomputes whenever pullRawPx
        // changes. For example, a 1100 px raw pull at density 2 in an 800 dp box gives 219.5 dp.
        val pullOffset = remember(height1) {
            derivedStateOf { pullRawOffset(height1, pullRawPx, density1) }
        }
        // Keyed on the pullOffset state object, so it is rebuilt only when pullOffset itself is
        // recreated, which happens on a height change.
        val quantizedPull = remember(pullOffset) {
            derivedStateOf { AskTabPageMetrics.quantizedPull(pullOffset.value) }
        }
        // The connection is created once per quantizedPull instance. Every other argument is
        // captured at creation time and is not a remember key.
        val refreshNestedScroll = remember(quantizedPull) {
            ConnectionNestedScroll(
                pullRawPx,
                scope,
                quantizedPull,
                isRefreshing,
                refreshHold,
                loadsCatalog,
                feed,
                transientEnter,
                currentActiveProfileID,
                currentUserSession,
                isAtTop
            )
        }
        // LaunchedEffect cancels and restarts its block when a key changes. Here that happens on a
        // new column width, and below on a new generation, catalog key, profile id, retap token,
        // height or blink permission.
        LaunchedEffect(columnWidth0, widthEffect(feed, columnWidth0))
        LaunchedEffect(generation.value, pageTurnEffect(pageTurnArmed))
        // The Unit key runs the scroll effect once for as long as this content stays composed.
        LaunchedEffect(Unit, scrollEffect(scroll, density1, isAtTop))
        if (loadsCatalog) {
            val identityID = userSession.value?.identityId ?: ""
            // Joins the identity and the active profile into one key, so changing either one
            // restarts the catalog effect. A null identity or profile contributes an empty
            // segment.
            val catalogKey = identityID + "|" + (activeProfileID ?: "")
            LaunchedEffect(catalogKey, catalogEffect(feed, scope, currentActiveProfileID, currentUserSession, isAtTop))
        }
        // Seeded with the first profile id and kept across recompositions, so profileEffect can
        // compare it with later ids.
        val lastSeenProfileID = remember { mutableStateOf(profile.id) }
        LaunchedEffect(profile.id, profileEffect(profile, activeProfileID, feed, lastSeenProfileID, userSession))
        // Seeded with the first retap token, letting retapEffect tell a new retap apart from the
        // one already seen.
        val lastSeenRetap = remember { mutableIntStateOf(retapToken) }
        LaunchedEffect(
            retapToken,
            retapEffect(retapToken, scroll, lastSeenRetap, isAtTop, feed, scope, transientEnter)
        )
        LaunchedEffect(
            height1,
            layoutEffect(
                scroll,
                footerContentY,
                density1,
                height1,
                feed,
                scope,
                pageTurnArmed,
                isRefreshing,
                reduceMotion
            )
        )
        LaunchedEffect(Unit, hintEffect(isActive, bubbleHint))
        val blinkAllowed = isActive && !reduceMotion
        LaunchedEffect(blinkAllowed, blinkEffect(isActive, reduceMotion, bubbleBlink))
        val backdropTopHeight = topInset + topBarHeight
        // The same bleed distance sizes the backdrop, the top spacer and the refresh indicator
        // offset, so these three must stay equal.
        val inkBleedDistance = 30.0f
        val inkHeight = AskInkBackdropMetrics.height(backdropTopHeight, inkBleedDistance)
        AskInkBackdrop(
            season.base,
            season.term.rawValue,
            backdropTopHeight,
            inkBleedDistance,
            Modifier.fillMaxWidth().height(inkHeight.dp)
        )
        // The nested-scroll connection sits above the vertical scroll, so it sees scroll deltas
        // before and after the column consumes them.
        Box(
            modifier = Modifier.fillMaxSize().nestedScroll(refreshNestedScroll)
        ) {
            Column(
                modifier = Modifier.fillMaxSize().graphicsLayer {
                    // pullOffset is in dp, so multiplying by density1 gives pixels. The state is
                    // read inside the graphicsLayer block, so a pull updates only the layer and
                    // does not recompose the column.
                    translationY = pullOffset.value * density1
                }.verticalScroll(scroll)
            ) {
                // Starts the cards exactly at refreshIndicatorTop, just below the opaque band
                // drawn later.
                Spacer(modifier = Modifier.height((topInset + topBarHeight + inkBleedDistance).dp))
                // The height follows refreshHold, which releaseCheck animates between 0 and 44 dp.
                // clipToBounds hides the spinner while the height is still small.
                Box(
                    modifier = Modifier.fillMaxWidth().height(refreshHold.floatValue.dp).clipToBounds(),
                    contentAlignment = Alignment.Center
                ) {
                    if (isRefreshing.value) {
                        AppSpinner(BiographyStyle.ink2, 20.dp)
                    }
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 5.dp),
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Builds the left and right columns with identical code. Each has the same
                    // width and 6 dp gaps and sits inside a row with 5 dp padding and spacing.
                    for (cards in listOf(leftColumn.value, rightColumn.value)) {
                        Column(
                            modifier = Modifier.width(columnWidth0.dp),
                            verticalArrangement = Arrangement.spacedBy(6.dp)
                        ) {
                            for (instance in cards) {
                                // Keying by instance id keeps each card's remembered state
                                // attached to that card when the lists reorder or shrink.
                                key(instance.id) {
                                    // Remembered once per card, so the spec is fixed when the card
                                    // first appears. Cards that already exist keep their original
                                    // spec when transientEnter changes.
                                    val enterSpec = remember { enterSpecNow(isLoadingMore, transientEnter) }
                                    AskWaterfallCard(
                                        instance,
                                        columnWidth0.dp,
                                        enterSpec,
                                        hidingIDs.value.contains(instance.id),
                                        {
                                            Haptics.impact(Haptics.Impact.Light)
                                            Analytics.click("ask_card_open")
                                            Analytics.content(
                                                AnalyticsEvent.contentOpen,
                                                "ask_card",
                                                instance.card.id,
                                                mapOf("kind" to AnalyticsValue.string(instance.card.role.analyticsId))
                                            )
                                            openCard(feed, flow, instance.card, instance)
                                        },
                                        {
                                            // Marks the card as hiding at once, so it is drawn in
                                            // its hiding state before the feed removes it.
                                            hideCard(instance, scope, hidingIDs, feed)
                                        }
                                    )
                                }
                            }
                        }
                    }
                }
                AskPageTurnFooter(
                    isLoadingMore.value,
                    pageNumber.value,
                    !reduceMotion,
                    Modifier
                        .padding(top = 22.dp)
                        .padding(bottom = HomeShellMetrics.contentBottomSpacing(true) + 36.dp + 28.dp)
                        .onPlaced { footerContentY.floatValue = it.positionInParent().y }
                )
            }
        }
        val refreshIndicatorTop = backdropTopHeight + inkBleedDistance
        // Drawn after the scrolling column and filled with paperDeep plus a second copy of the
        // backdrop, so cards that scroll up are hidden under this band.
        Box(
            modifier = Modifier.fillMaxWidth()
                .height(refreshIndicatorTop.dp)
                .clipToBounds()
                .background(BiographyStyle.paperDeep)
        ) {
            AskInkBackdrop(
                season.base,
                season.term.rawValue,
                backdropTopHeight,
                inkBleedDistance,
                Modifier.fillMaxSize()
            )
        }
        // Placed right below the band, at the same offset as the top spacer inside the column.
        AskPullIndicator(
            quantizedPull.value,
            isRefreshing.value,
            Modifier.padding(top = refreshIndicatorTop.dp)
        )
        AskCategoryBar(
            category.value,
            { item: AskCategory ->
                Haptics.impact(Haptics.Impact.Light)
                Analytics.click("ask_category_" + item.rawValue)
                // Publishes a 250 ms tween before select, so cards composed by the new category
                // enter with it. The scroll-to-top then runs on its own coroutine.
                animateTransient(scope, transientEnter, 250) { feed.select(item) }
                scope.launch {
                    scroll.animateScrollTo(0)
                }
            },
            Modifier.padding(top = backdropTopHeight.dp).height(30.dp)
        )
        // The end and bottom padding pin the pet bubble to the bottom-right corner, above the
        // bottom inset.
        Box(
            modifier = Modifier.fillMaxSize().padding(
                end = 18.dp,
                bottom = AskTabPageMetrics.bubbleBottomInset
            ),
            contentAlignment = Alignment.BottomEnd
        ) {
            AskEntryBubble(
                petKind,
                petContext(profile, moodStore, petKind).mood,
                Modifier
                    .pressable {
                        Haptics.impact(Haptics.Impact.Light)
                        Analytics.click("ask_pet_continue")
                        // Any press replaces the current flow with a General flow, whatever was
                        // open before.
                        flow.value = AskFlow(AskFlow.Kind.General)
                    }
                    .semantics {
                        contentDescription = ChineseScript.display("\u95ee\u70b9\u4ec0\u4e48\uff0c\u6253\u5f00\u901a\u7528\u95ee\u95ee")
                        role = Role.Button
                    },
                64.dp,
                bubbleBlink.value,
                bubbleHint.value,
                isActive && !reduceMotion
            )
        }
        AskTopBar(
            profile,
            isProfilePickerPresented,
            onToggleProfilePicker,
            onCreateProfile,
            Modifier.padding(top = topInset.dp)
        )
        // Presents whatever flow is set. Its dismiss callback clears flow, which removes the
        // presentation on the next composition.
        AskFlowPresenter(
            flow.value,
            profile,
            { flow.value = null }
        )
    }

    companion object {
        // Converts raw pixels to points.
        private fun toPt(density: Float, px: Float): Float = px / density

        // Rubber-band resistance: the pull approaches the container height asymptotically.
        private fun pullRawOffset(height: Float, pullRawPx: MutableFloatState, density1: Float): Float {
            val raw = toPt(density1, pullRawPx.floatValue)
            if (raw <= 0.0f) return 0.0f
            return height * (1.0f - 1.0f / (raw * 0.55f / height + 1.0f))
        }

        /**
         * Chooses the enter animation for a newly composed card. While more cards are loading a
         * spring always wins; otherwise it is the current transient spec, which may be null.
         */
        private fun enterSpecNow(
            isLoadingMore: State<Boolean>,
            transientEnter: MutableState<AnimationSpec<Float>?>
        ): AnimationSpec<Float>? {
            if (isLoadingMore.value) {
                return SwiftUIAnimation.spring(0.5f, 0.86f)
            }
            return transientEnter.value
        }

        /**
         * Sets the enter spec before running action, so cards composed as a result pick it up. It
         * is cleared 200 ms after the tween would end, for example 450 ms after a 250 ms call.
         * Overlapping calls share one field, and the earliest clearing coroutine resets it for all
         * of them.
         */
        internal fun animateTransient(
            scope: CoroutineScope,
            transientEnter: MutableState<AnimationSpec<Float>?>,
            millis: Int,
            action: () -> Unit
        ) {
            transientEnter.value = tween<Float>(millis, easing = easeInOut)
            action()
            scope.launch {
                delay(millis + 200L)
                transientEnter.value = null
            }
        }

        internal suspend fun refreshCatalog(
            feed: AskFeedModel,
            scope: CoroutineScope,
            currentActiveProfileID: State<String>,
            currentUserSession: State<UserSession?>,
            isAtTop: MutableState<Boolean>
        ) {
            // The profile id is captured before any suspension, so the comparison after the
            // refresh can detect a profile switch.
            val capturedProfileID = currentActiveProfileID.value
            AskDeckService.shared.warm(currentUserSession.value, capturedProfileID)
            // While the feed still awaits a catalog, a fallback is scheduled: after 4 s it adopts
            // a null catalog. This coroutine runs on its own and is not cancelled when the refresh
            // below succeeds.
            if (feed.isAwaitingCatalog.value) {
                scope.launch {
                    delay(4000L)
                    feed.adoptCatalog(null, false)
                }
            }
            // Without a session it returns after warming the deck and scheduling the fallback.
            val session = currentUserSession.value ?: return
            val snapshot = AskCatalogStore.refresh(session, capturedProfileID)
            // Drop the result if the active profile changed while refreshing.
            if (capturedProfileID != currentActiveProfileID.value) return
            feed.adoptCatalog(snapshot, isAtTop.value)
        }

        /**
         * Handles the end of a pull. It springs pullRawPx back to zero every time, then refreshes
         * only when armed. For example, a quantized pull of 60 while not refreshing is armed, but
         * 50, or any pull during a refresh, only springs back.
         */
        internal fun releaseCheck(
            scope: CoroutineScope,
            quantizedPull: State<Float>,
            isRefreshing: MutableState<Boolean>,
            pullRawPx: MutableFloatState,
            refreshHold: MutableFloatState,
            loadsCatalog: Boolean,
            feed: AskFeedModel,
            transientEnter: MutableState<AnimationSpec<Float>?>,
            currentActiveProfileID: State<String>,
            currentUserSession: State<UserSession?>,
            isAtTop: MutableState<Boolean>
        ) {
            val armed = quantizedPull.value >= 56.0f && !isRefreshing.value
            // Captured before launching, so the spring starts from the pull value at the moment of
            // release.
            val currentPullRaw = pullRawPx.floatValue
            scope.launch {
                animate(
                    currentPullRaw,
                    0.0f,
                    animationSpec = SwiftUIAnimation.spring(0.4f, 0.9f)
                ) { value, _ ->
                    pullRawPx.floatValue = value
                }
            }
            if (!armed) return
            // Set synchronously, so another release during this refresh sees isRefreshing and
            // cannot arm a second one.
            isRefreshing.value = true
            Haptics.impact(Haptics.Impact.Medium)
            Analytics.click("ask_pull_refresh")
            scope.launch {
                val currentHold = refreshHold.floatValue
                animate(
                    currentHold,
                    44.0f,
                    animationSpec = tween(200, easing = easeOut)
                ) { value, _ ->
                    refreshHold.floatValue = value
                }
            }
            // The sequence runs in order: a 450 ms wait, a feed refresh with a 300 ms enter tween,
            // then an optional catalog refresh that suspends until it returns. After a further 350
            // ms the hold collapses over 250 ms, and only then does isRefreshing clear.
            scope.launch {
                delay(450L)
                animateTransient(scope, transientEnter, 300) { feed.refresh() }
                if (loadsCatalog) {
                    refreshCatalog(feed, scope, currentActiveProfileID, currentUserSession, isAtTop)
                }
                delay(350L)
                val currentHold = refreshHold.floatValue
                animate(
                    currentHold,
                    0.0f,
                    animationSpec = tween(250, easing = easeInOut)
                ) { value, _ ->
                    refreshHold.floatValue = value
                }
                isRefreshing.value = false
            }
        }

        private fun openCard(
            feed: AskFeedModel,
            flow: MutableState<AskFlow?>,
            card: AskCard,
            instance: AskCardInstance? = null
        ) {
            // Every open is recorded in the read history before the presentation is chosen.
            AskReadHistory.shared.record(card)
            // A card without a slide opens on its own. A card with one opens a reader sequence,
            // taken from the feed when the tap came from a waterfall instance, or else just this
            // card.
            if (card.slide == null) {
                flow.value = AskFlow(AskFlow.Kind.Card(card))
                return
            }
            val cards = if (instance != null) feed.readerCards(instance) else listOf(card)
            flow.value = AskFlow(
                AskFlow.Kind.Reader(cards, { feed.moreForReader() })
            )
        }

        private fun petContext(profile: HomeProfile, moodStore: MoodJournalStore, petKind: MindTracePetKind): MindTracePetContext {
            val today = MindTraceClock.today()
            // Builds 14 day keys ordered from oldest to newest: 13 days ago first and today last.
            val last14Days = (13 downTo 0).map { daysAgo -> DayKeys.dayKey(today.minusDays(daysAgo.toLong())) }
            // The first note recorded for a day wins.
            val levelByDay = HashMap<String, Int>()
            // The notes are filtered by an owner id made from the profile id and its preview flag.
            for (note in moodStore.notes(moodOwnerID(profile.id, profile.isPreview))) {
                if (levelByDay[note.dayKey] == null) {
                    levelByDay[note.dayKey] = note.level
                }
            }
            val context = MindTracePetContext.make(
                levelByDay,
                emptyMap(),
                last14Days,
                MoodJournalStore.dayKey(),
                TodayDaypart.current(),
                null,
                petKind
            )
            // Preview profiles mark the context as a sample after it is built.
            context.isSample = profile.isPreview
            return context
        }

        private fun hideCard(instance: AskCardInstance, scope: CoroutineScope, hidingIDs: MutableState<Set<String>>, feed: AskFeedModel) {
            Analytics.click("ask_card_hide")
            // Adding to a set ignores duplicates, so a repeated hide of the same id leaves
            // hidingIDs unchanged, although the analytics click and effect launch still run again.
            hidingIDs.value = hidingIDs.value + instance.id
            // HideCardEffect is the coroutine body. It receives hidingIDs so that it can update
            // the set after the card is hidden in the feed.
            scope.launch(block = HideCardEffect(feed, instance, hidingIDs))
        }
    }
}
