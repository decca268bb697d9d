package com.belnorel.app.feature.ask

import java.util.concurrent.CancellationException
import kotlin.math.max
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class AskFeedModel(
    profileID: String? = null,
    private val deck: AskDeckService = AskDeckService.shared,
) {
    companion object {
        const val batchSize = 10
        private const val refillFloor = 8
        private const val pageTurnDelay = 900L
        private const val pageTurnDelayReduced = 350L
        private const val pageStagger = 70L
    }

    private val _leftColumn = MutableStateFlow<List<AskCardInstance>>(emptyList())
    val leftColumn: StateFlow<List<AskCardInstance>> = _leftColumn.asStateFlow()

    private val _rightColumn = MutableStateFlow<List<AskCardInstance>>(emptyList())
    val rightColumn: StateFlow<List<AskCardInstance>> = _rightColumn.asStateFlow()

    private var ordered = mutableListOf<AskCardInstance>()
    private var leftHeight = 0f
    private var rightHeight = 0f
    private var columnWidth = 0f
    private var leadingReserve = 0f
    private var canLoadMore = true
    private var serial = 0

    private val _category = MutableStateFlow(AskCategory.recommend)
    val category: StateFlow<AskCategory> = _category.asStateFlow()

    private val _isLoadingMore = MutableStateFlow(false)
    val isLoadingMore: StateFlow<Boolean> = _isLoadingMore.asStateFlow()

    private val _pageNumber = MutableStateFlow(1)
    val pageNumber: StateFlow<Int> = _pageNumber.asStateFlow()

    private val _generation = MutableStateFlow(0)
    val generation: StateFlow<Int> = _generation.asStateFlow()

    private var profileID: String? = profileID
    private var provider: AskFeedProviding

    /** Catalog the provider is built on, and the ids of its cards. */
    private var poolIDs: Set<String>
    private var fullPool: List<AskCard>

    private val _isAwaitingCatalog: MutableStateFlow<Boolean>
    val isAwaitingCatalog: StateFlow<Boolean> get() = _isAwaitingCatalog.asStateFlow()

    init {
        val served = AskCatalogStore.cached(profileID)
        // A cached catalog that is null or empty counts as none, so the feed falls back to the
        // bundled catalog behind the loading gate.
        if (!served.isNullOrEmpty()) {
            provider = AskLocalFeed(served)
            poolIDs = served.map { it.id }.toSet()
            fullPool = served
            _isAwaitingCatalog = MutableStateFlow(false)
        } else {
            provider = AskLocalFeed()
            poolIDs = AskCardCatalog.cards.map { it.id }.toSet()
            fullPool = AskCardCatalog.cards
            // No cached catalog yet: stream nothing until the server
            // catalog lands.
            _isAwaitingCatalog = MutableStateFlow(true)
        }
    }

    /** Switches to another profile's cached catalog, or waits for that
     *  profile's catalog when none is cached yet. */
    fun changeProfile(newID: String?) {
        if (newID == profileID) return
        profileID = newID
        val served = AskCatalogStore.cached(newID)
        if (!served.isNullOrEmpty()) {
            fullPool = served
            poolIDs = served.map { it.id }.toSet()
            _isAwaitingCatalog.value = false
            rebuildProvider()
            provider.reset()
            restart()
        } else {
            // Fresh profile: drop the previous profile's catalog + visible
            // rows and wait until this profile's own snapshot lands
            // (adoptCatalog clears the gate and starts the stream).
            fullPool = AskCardCatalog.cards
            poolIDs = fullPool.map { it.id }.toSet()
            _isAwaitingCatalog.value = true
            rebuildProvider()
            // Bumping the generation makes any in-flight loadNextPage stop at its next check
            // instead of placing cards into the cleared columns.
            _generation.value = _generation.value + 1
            _isLoadingMore.value = false
            _pageNumber.value = 1
            _leftColumn.value = emptyList()
            _rightColumn.value = emptyList()
            ordered = mutableListOf()
            leftHeight = leadingReserve
            rightHeight = 0f
            // Nothing is loaded here; the first batch comes from adoptCatalog once this profile's
            // catalog arrives.
            canLoadMore = true
        }
    }

    /** Provider over the passed-in full pool, narrowed by the active
     *  category. An empty result falls back to the whole pool. */
    private fun rebuildProvider() {
        val inCategory = fullPool.filter { _category.value.contains(it) }
        provider = AskLocalFeed(inCategory.ifEmpty { fullPool })
    }

    /** Adopt the server catalog when it's actually different. A catalog
     *  swap only updates the pool; the visible cards are rerolled only
     *  when [replaceVisible] is set.
     */
    fun adoptCatalog(cards: List<AskCard>?, replaceVisible: Boolean) {
        // First catalog while the loading gate is up: clear the gate,
        // adopt the cards directly and start the stream.
        if (_isAwaitingCatalog.value) {
            _isAwaitingCatalog.value = false
            // Null or empty cards still clear the gate, so the stream starts on the bundled
            // fallback pool rather than staying blocked.
            if (!cards.isNullOrEmpty()) {
                fullPool = cards
                rebuildProvider()
                poolIDs = cards.map { it.id }.toSet()
            }
            startIfReady()
            return
        }
        // Steady-state: a catalog with identical ids is a no-op.
        if (cards.isNullOrEmpty()) return
        val serverIDs = cards.map { it.id }.toSet()
        // Ids are compared as sets, so a reordered catalog or one with changed card content but
        // the same ids is ignored.
        if (serverIDs == poolIDs) return
        fullPool = cards
        rebuildProvider()
        poolIDs = serverIDs
        if (replaceVisible) reshuffle()
    }

    /** Start the first batch once a layout width is known, the loading
     *  gate has cleared and nothing is loaded yet. Safe to call every
     *  time a layout width arrives. */
    private fun startIfReady() {
        // The empty check keeps a repeated call from dealing a second first batch on top of one
        // already placed.
        if (columnWidth > 0f && !_isAwaitingCatalog.value && ordered.isEmpty()) {
            // The reserve is charged to the left column so the first card lands right when
            // leadingReserve is positive.
            leftHeight = leadingReserve
            loadMore()
        }
    }

    val isEmpty: Boolean get() = ordered.isEmpty()

    fun prepare(columnWidth: Float, leadingReserve: Float = 0f) {
        if (columnWidth <= 0f) return
        // Only the first positive width starts the feed; later widths are stored but placed cards
        // are not re-laid out.
        val isFirstLayout = this.columnWidth == 0f
        this.columnWidth = columnWidth
        this.leadingReserve = leadingReserve
        if (isFirstLayout) {
            startIfReady()
        }
    }

    /** Takes up to [batchSize] cards from the deck for the active
     *  category's topic; if the deck can't fill the batch, tops up the
     *  remainder from the provider, skipping ids already taken. */
    private fun dealBatch(): List<AskCard> {
        val batch = ArrayList(deck.take(batchSize, category.value.topic))
        if (batch.size < batchSize) {
            // Dedup only covers the deck/provider overlap within this batch, so a batch can come
            // back short of batchSize.
            val taken = batch.map { it.id }.toSet()
            val remainder = provider.nextBatch(batchSize - batch.size)
                .filter { it.id !in taken }
            batch.addAll(remainder)
        }
        return batch
    }

    /** Reader session source, anchored to a just-opened card: the rest
     *  of the loaded sequence starting at it. A card not in the
     *  sequence degrades to a single-card session. */
    fun readerCards(from: AskCardInstance): List<AskCard> {
        val i = ordered.indexOfFirst { it.id == from.id }
        // map copies the tail into a new list, so later changes to ordered don't alter an open
        // reader session.
        return if (i < 0) listOf(from.card) else ordered.subList(i, ordered.size).map { it.card }
    }

    /** More cards for the reader, dealt the same way as a feed batch. */
    fun moreForReader(): List<AskCard> = dealBatch()

    fun loadMore() {
        if (columnWidth <= 0f || !canLoadMore || _isAwaitingCatalog.value) return

        val next = dealBatch()
        if (next.isEmpty()) {
            // An empty deal stops all further loading until restart sets canLoadMore again.
            canLoadMore = false
            return
        }

        // serial is never reset, so instance ids stay unique even when the same card is dealt
        // again, across restarts too.
        next.forEach { card ->
            serial++
            place(AskCardInstance(id = "${card.id}#$serial", card = card, round = provider.round))
        }
    }

    /**
     * Turns a page: after a short pause, deals the next batch and places it
     * card by card. Every await revalidates the generation so a restart
     * invalidates an in-flight turn.
     */
    suspend fun loadNextPage(reduceMotion: Boolean) {
        // Page turns need a first batch already placed and at most one turn running at a time.
        if (columnWidth <= 0f || !canLoadMore || _isLoadingMore.value || ordered.isEmpty()) return
        val generation = _generation.value
        _isLoadingMore.value = true
        try {
            delay(if (reduceMotion) pageTurnDelayReduced else pageTurnDelay)
            // A restart during the pause means this turn belongs to a stale feed; restart already
            // cleared the loading flag.
            if (generation != _generation.value) return
            val next = dealBatch()
            if (next.isEmpty()) {
                canLoadMore = false
                _isLoadingMore.value = false
                return
            }
            _pageNumber.value += 1
            for (card in next) {
                if (generation != _generation.value) return
                serial++
                place(AskCardInstance(id = "${card.id}#$serial", card = card, round = provider.round))
                // Stagger the cards unless motion is reduced.
                if (!reduceMotion) delay(pageStagger)
            }
            if (generation != _generation.value) return
            _isLoadingMore.value = false
        } catch (e: CancellationException) {
            // If the generation moved on, the flag now belongs to the newer feed and must not be
            // cleared; the rethrow keeps cancellation propagating.
            if (generation == _generation.value) _isLoadingMore.value = false
            throw e
        }
    }

    fun select(newValue: AskCategory) {
        if (newValue == category.value) return
        _category.value = newValue
        // New tab = new page set, same catalog.
        rebuildProvider()
        restart()
    }

    fun refresh() {
        val visible = ordered.map { it.card.id }.toSet()
        // The visible cards are passed as ids to avoid, so a refresh doesn't redeal what was just
        // on screen.
        provider.reset(avoiding = visible)
        restart()
    }

    fun reshuffle() {
        provider.reset()
        restart()
    }

    private fun restart() {
        _generation.value += 1
        _isLoadingMore.value = false
        _pageNumber.value = 1
        _leftColumn.value = emptyList()
        _rightColumn.value = emptyList()
        ordered = mutableListOf()
        leftHeight = leadingReserve
        rightHeight = 0f
        canLoadMore = true
        loadMore()
    }

    /** Drops the card from the feed; with [suppressOwner], also drops
     *  its creator from the provider and the deck. */
    fun hide(instance: AskCardInstance, suppressOwner: Boolean) {
        if (suppressOwner) {
            provider.suppress(instance.card.owner)
            deck.suppress(instance.card.owner)
        }
        val removedHeight = AskCardMetrics.estimatedHeight(instance.card, columnWidth)
        ordered.removeAll { it.id == instance.id }
        // An id not found on the left is assumed to be on the right.
        if (_leftColumn.value.any { it.id == instance.id }) {
            _leftColumn.value = _leftColumn.value.filterNot { it.id == instance.id }
            // The estimate is recomputed at the current width and may not match what was added, so
            // the height is clamped at zero.
            leftHeight = max(leftHeight - removedHeight, 0f)
        } else {
            _rightColumn.value = _rightColumn.value.filterNot { it.id == instance.id }
            rightHeight = max(rightHeight - removedHeight, 0f)
        }
        // Below refillFloor cards (8), a batch is dealt at once so hiding cards can't drain the
        // feed.
        if (ordered.size < refillFloor) loadMore()
    }

    private fun place(instance: AskCardInstance) {
        val height = AskCardMetrics.estimatedHeight(instance.card, columnWidth)
        ordered.add(instance)
        // Each card goes to the shorter column, and ties go left; e.g. with leadingReserve 120, a
        // first card of 200 goes right, leaving left 120, right 200.
        if (leftHeight <= rightHeight) {
            _leftColumn.value = _leftColumn.value + instance
            leftHeight += height
        } else {
            _rightColumn.value = _rightColumn.value + instance
            rightHeight += height
        }
    }
}
