package com.belnorel.app.feature.ask

import kotlin.math.pow
import kotlin.random.Random

/**
 * The scrolling feed supply. The catalog is fixed but every scroller has its own
 * order: cards never seen before surface first in a weighted random order; seen ones follow,
 * ordered by the seen history and pushed back when they were shown recently in this session.
 * When no card left in the deck fits a batch, the deck is rebuilt.
 */
class AskLocalFeed(
    private val pool: List<AskCard> = AskCardCatalog.cards,
    private val random: Random = Random.Default,
) : AskFeedProviding {
    /**
     * Cards waiting to be served; each rebuild refills it, and each served card is removed from
     * it.
     */
    private val deck: ArrayList<AskCard> = ArrayList()
    private var servedCount = 0
    private var recentIDs: ArrayList<String> = ArrayList()
    private val suppressedOwners: HashSet<String> = HashSet()

    /** Current round (1-based): rises by one every [deckSize] served cards. */
    override val round: Int get() = servedCount / deckSize + 1

    override fun suppress(owner: String) {
        suppressedOwners.add(owner)
        // Cards already in the deck are dropped at once; later rebuilds filter the owner out too.
        deck.removeAll { it.owner == owner }
    }

    /** Fresh session (re-entry): new order. */
    override fun reset() {
        deck.clear()
        recentIDs = ArrayList()
        servedCount = 0
    }

    /** Like [reset], but `avoiding` seeds the recent window, so those ids are pushed back. */
    override fun reset(avoiding: Set<String>) {
        deck.clear()
        // The ids keep their seen-history position plus 800, until the next batch trims the window
        // to 12.
        recentIDs = ArrayList(avoiding)
        servedCount = 0
    }

    override fun nextBatch(size: Int): List<AskCard> {
        if (size <= 0 || pool.isEmpty()) return emptyList()
        val batch = ArrayList<AskCard>()
        var attempt = 0
        var relaxed = false
        while (batch.size < size) {
            val index = deck.indexOfFirst { fits(it, batch, relaxed) }
            if (index >= 0) {
                batch.add(deck.removeAt(index))
                continue
            }
            // Rebuilds 0 and 1 keep every rule, later ones relax them; a pool smaller than the
            // batch ends with a short batch.
            if (attempt >= 2) relaxed = true // after two rebuilds only unique ids are required
            if (attempt >= 4) break // give up after four rebuilds
            rebuildDeck(batch)
            attempt++
        }
        servedCount += batch.size
        recentIDs.addAll(batch.map { it.id })
        // Keeps only the newest 12 ids; at 15 ids the oldest 3 are dropped.
        if (recentIDs.size > recentWindow) recentIDs.subList(0, recentIDs.size - recentWindow).clear()
        recordSeen(batch.map { it.id })
        return batch
    }

    /** The batch's constraints — unique ids; no suppressed owners; ≤3 advisors, ≤4 personal,
     *  ≤2 non-personal cards per owner. When relaxed, only unique ids are required. */
    private fun fits(card: AskCard, batch: List<AskCard>, relaxed: Boolean): Boolean {
        if (batch.any { it.id == card.id }) return false
        if (relaxed) return true
        if (card.owner in suppressedOwners) return false
        if (card.role == AskCard.Role.advisor && batch.count { it.role == AskCard.Role.advisor } >= maxAdvisorsPerBatch) return false
        if (card.isPersonal) {
            if (batch.count { it.isPersonal } >= maxPersonalPerBatch) return false
        } else if (batch.count { !it.isPersonal && it.owner == card.owner } >= maxPerOwnerPerBatch) {
            return false
        }
        return true
    }

    /** Record the just-surfaced ids into the cross-session seen history, through the
     *  [AskSeenHistory] adapter. */
    private fun recordSeen(ids: List<String>) = AskSeenHistory.record(ids)

    /** One shuffle = one deck: Efraimidis–Spirakis weighted-random order — each unseen card
     *  draws key u^(1/w) (u uniform on (0,1)), descending key sorts into a single weighted
     *  permutation, and personal prime cards carry weight 3. Seen cards follow, ordered by
     *  their seen-history position (recently shown ones pushed back) with random jitter. */
    private fun rebuildDeck(batch: List<AskCard>) {
        val batchIDs = batch.map { it.id }.toSet()
        val candidates = pool.filter { it.id !in batchIDs }.let { all ->
            val unsuppressed = all.filter { it.owner !in suppressedOwners }
            // If every candidate's owner is suppressed, all are kept so the deck is not empty;
            // only a relaxed batch can take them.
            unsuppressed.ifEmpty { all }
        }
        // Seen-history position per id; every occurrence in the recent window adds 800.
        val recency = HashMap<String, Int>()
        AskSeenHistory.snapshot().forEachIndexed { index, id -> recency[id] = index }
        // A card at history position 5 that was shown this session sorts at 805 plus jitter.
        for (id in recentIDs) recency[id] = (recency[id] ?: 0) + 800
        fun leastRecent(id: String): Int? = recency[id]
        val fresh = candidates.filter { leastRecent(it.id) == null }
        val used = candidates.filter { leastRecent(it.id) != null }
        val orderedFresh = fresh.map {
            // The lower bound keeps u above zero. Weight 3 raises u to the 1/3 power, so u = 0.125
            // gives key 0.5.
            it to random.nextDouble(Double.MIN_VALUE, 1.0).pow(1.0 / (if (it.isPersonal && it.prime) 3.0 else 1.0))
        }
            .sortedByDescending { it.second }.map { it.first }
        // Jitter under 80 can swap nearby positions but never outweighs the 800 added per recent
        // showing.
        val orderedUsed = used.map { it to ((leastRecent(it.id) ?: 0) + random.nextDouble(0.0, 80.0)) }
            .sortedBy { it.second }.map { it.first }
        deck.clear()
        deck.addAll(interleavePersonal(orderedFresh + orderedUsed))
    }

    companion object {
        const val deckSize = 100
        private const val recentWindow = 12
        private const val maxPerOwnerPerBatch = 2
        private const val maxAdvisorsPerBatch = 3
        private const val maxPersonalPerBatch = 4
        private val interleavePattern = listOf(true, false, true, false, false, true, false, true, false, false)

        /** Spreads personal cards through the list along a fixed 10-slot pattern (4 personal
         *  slots); when one side runs out, the other fills the remaining slots. */
        internal fun interleavePersonal(cards: List<AskCard>): List<AskCard> {
            val personal = cards.filter { it.isPersonal }
            if (personal.isEmpty()) return cards
            val main = cards.filter { !it.isPersonal }
            val out = ArrayList<AskCard>(cards.size)
            var m = 0
            var p = 0
            var phase = 0
            // Two personal and five main cards give P M P M M M M.
            while (m < main.size || p < personal.size) {
                val pick = interleavePattern[phase % interleavePattern.size]
                phase++
                if (pick && p < personal.size) out.add(personal[p++])
                else if (m < main.size) out.add(main[m++])
                else if (p < personal.size) out.add(personal[p++])
            }
            return out
        }
    }
}
