/*
 * Keeps podcast listening history, liked episodes and a queue of pending sync operations as JSON
 * strings in AppPreferences, each under a fixed prefix plus an encoded scope that is either a
 * session's cache key or "offline". Reads turn a missing or undecodable value into an empty list
 * and drop duplicate or empty episode ids, while writes dedupe and cap each list. The queue holds
 * at most one operation per kind and episode id, with the latest one at the end. When a session
 * scope becomes active, migrateLegacyAndOffline folds legacy and offline data into that scope,
 * queues it for sync, deletes the old keys and sets a per-scope marker.
 */
package com.belnorel.app.feature.podcast

import com.belnorel.app.core.cache.CacheKeyEncoding
import com.belnorel.app.core.cache.SessionCacheScope
import com.belnorel.app.core.prefs.AppPreferences
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.feature.today.wendao.WenDaoEpisode
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import java.util.UUID

object PodcastLibraryCache {
    private const val legacyHistoryKey = "youlu_podcast_history_v1"
    private const val legacyLikedKey = "youlu_podcast_liked_v1"
    private const val historyPrefix = "youlu_podcast_history_v2:"
    private const val likedPrefix = "youlu_podcast_liked_v2:"
    private const val queuePrefix = "youlu_podcast_sync_queue_v1:"
    private const val migrationPrefix = "youlu_podcast_migration_v2:"
    const val historyLimit = 50
    const val likedLimit = 500
    private const val queueLimit = 500
    const val offlineScope = "offline"

    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
        explicitNulls = false
    }
    private val episodesSerializer: KSerializer<List<WenDaoEpisode>> = ListSerializer(WenDaoEpisode.serializer())
    private val queueSerializer: KSerializer<List<PodcastLibraryOperation>> = ListSerializer(PodcastLibraryOperation.serializer())

    enum class Collection {
        history,
        liked,
    }

    /**
     * A null session always maps to the shared offline scope, so signed-out data lands under one
     * key set.
     */
    fun scope(session: UserSession?): String = session?.let { SessionCacheScope(it).key } ?: offlineScope

    fun episodes(collection: Collection, scope: String, defaults: AppPreferences): List<WenDaoEpisode> =
        readEpisodes(scopedKey(prefix(collection), scope), defaults)

    fun write(
        episodes: List<WenDaoEpisode>,
        collection: Collection,
        scope: String,
        defaults: AppPreferences,
    ): List<WenDaoEpisode> {
        val limit = if (collection == Collection.history) historyLimit else likedLimit
        // Deduping keeps the first occurrence before the cap, so 60 distinct history episodes are
        // cut to the first 50.
        val cleaned = episodes.unique().take(limit)
        // If encoding fails nothing is stored, yet the cleaned list is still returned to the
        // caller.
        runCatching { json.encodeToString(episodesSerializer, cleaned) }
            .getOrNull()
            ?.let { defaults.setString(scopedKey(prefix(collection), scope), it) }
        return cleaned
    }

    fun legacyEpisodes(collection: Collection, defaults: AppPreferences): List<WenDaoEpisode> =
        readEpisodes(if (collection == Collection.history) legacyHistoryKey else legacyLikedKey, defaults)

    fun queue(scope: String, defaults: AppPreferences): List<PodcastLibraryOperation> {
        val value = defaults.string(scopedKey(queuePrefix, scope)) ?: return emptyList()
        // An undecodable value reads as an empty queue, and takeLast keeps only the last 500
        // entries by position.
        return runCatching { json.decodeFromString(queueSerializer, value) }
            .getOrDefault(emptyList())
            .takeLast(queueLimit)
    }

    fun enqueue(
        kind: PodcastLibraryOperation.Kind,
        episode: WenDaoEpisode,
        liked: Boolean?,
        scope: String,
        defaults: AppPreferences,
    ): List<PodcastLibraryOperation> {
        val operation = PodcastLibraryOperation(
            id = newOperationId(),
            kind = kind,
            liked = if (kind == PodcastLibraryOperation.Kind.like) liked else null,
            episode = episode,
        )
        val queue = queue(scope, defaults).toMutableList()
        // Dropping any earlier operation of the same kind for this episode leaves one entry per
        // pair, so liking and then unliking queues only the unlike.
        queue.removeAll { it.kind == kind && it.episode.id == episode.id }
        queue.add(operation)
        writeQueue(queue, scope, defaults)
        return queue
    }

    fun removeOperation(id: String, scope: String, defaults: AppPreferences) {
        val updated = queue(scope, defaults).filterNot { it.id == id }
        writeQueue(updated, scope, defaults)
    }

    fun migrateLegacyAndOffline(into: String, defaults: AppPreferences) {
        // The offline scope is the migration source, so it never migrates into itself.
        if (into == offlineScope) return
        val marker = scopedKey(migrationPrefix, into)
        val offlineHistory = episodes(Collection.history, offlineScope, defaults)
        val offlineLiked = episodes(Collection.liked, offlineScope, defaults)
        val offlineQueue = queue(offlineScope, defaults)
        val legacyHistory = legacyEpisodes(Collection.history, defaults)
        val legacyLiked = legacyEpisodes(Collection.liked, defaults)
        val hasTransferable = offlineHistory.isNotEmpty() ||
            offlineLiked.isNotEmpty() ||
            offlineQueue.isNotEmpty() ||
            legacyHistory.isNotEmpty() ||
            legacyLiked.isNotEmpty()
        // This returns only when the marker is set and nothing is left to move, so offline data
        // saved after an earlier migration is still carried over.
        if (defaults.bool(marker) && !hasTransferable) return

        // Legacy lists come first in merge, so when an id appears in both, the legacy copy is
        // kept.
        val transferredHistory = merge(legacyHistory, offlineHistory, historyLimit)
        val transferredLiked = merge(legacyLiked, offlineLiked, likedLimit)
        // Episodes already in the target scope go first, so they keep their order and the
        // transferred ones fill the space after them up to the limit.
        write(merge(episodes(Collection.history, into, defaults), transferredHistory, historyLimit), Collection.history, into, defaults)
        write(merge(episodes(Collection.liked, into, defaults), transferredLiked, likedLimit), Collection.liked, into, defaults)

        var queue = queue(into, defaults)
        // Iterating in reverse means the list's first episode is appended last and ends up at the
        // tail of the queue.
        transferredHistory.reversed().forEach { episode ->
            queue = queue.compact(
                PodcastLibraryOperation(
                    id = newOperationId(),
                    kind = PodcastLibraryOperation.Kind.history,
                    liked = null,
                    episode = episode,
                ),
            )
        }
        transferredLiked.reversed().forEach { episode ->
            queue = queue.compact(
                PodcastLibraryOperation(
                    id = newOperationId(),
                    kind = PodcastLibraryOperation.Kind.like,
                    liked = true,
                    episode = episode,
                ),
            )
        }
        // Offline operations are replayed in order with fresh ids, so each replaces any history or
        // like entry just built for the same episode and kind.
        offlineQueue.forEach { operation ->
            queue = queue.compact(
                PodcastLibraryOperation(
                    id = newOperationId(),
                    kind = operation.kind,
                    liked = operation.liked,
                    episode = operation.episode,
                ),
            )
        }
        writeQueue(queue, into, defaults)

        defaults.remove(legacyHistoryKey)
        defaults.remove(legacyLikedKey)
        defaults.remove(scopedKey(historyPrefix, offlineScope))
        defaults.remove(scopedKey(likedPrefix, offlineScope))
        defaults.remove(scopedKey(queuePrefix, offlineScope))
        // Setting the marker after the deletes lets the early return at the top skip later calls
        // that find nothing to move.
        defaults.setBool(marker, true)
    }

    private fun newOperationId(): String =
        "${System.currentTimeMillis() / 1000.0}-${UUID.randomUUID().toString().uppercase()}"

    private fun prefix(collection: Collection): String =
        if (collection == Collection.history) historyPrefix else likedPrefix

    private fun scopedKey(prefix: String, scope: String): String =
        "$prefix${CacheKeyEncoding.fileNameComponent(scope)}"

    private fun readEpisodes(key: String, defaults: AppPreferences): List<WenDaoEpisode> {
        val value = defaults.string(key) ?: return emptyList()
        return runCatching { json.decodeFromString(episodesSerializer, value) }
            .getOrDefault(emptyList())
            .unique()
    }

    private fun List<WenDaoEpisode>.unique(): List<WenDaoEpisode> {
        val seen = linkedSetOf<String>()
        // Episodes with empty ids are dropped, and a repeated id fails the set add, so [a, b, a,
        // ""] becomes [a, b].
        return filter { it.id.isNotEmpty() && seen.add(it.id) }
    }

    private fun merge(primary: List<WenDaoEpisode>, secondary: List<WenDaoEpisode>, limit: Int): List<WenDaoEpisode> =
        (primary + secondary).unique().take(limit)

    private fun List<PodcastLibraryOperation>.compact(next: PodcastLibraryOperation): List<PodcastLibraryOperation> {
        // Works like enqueue without storage; at 500 entries the oldest ones are dropped from the
        // front.
        val retained = filterNot { it.kind == next.kind && it.episode.id == next.episode.id }.toMutableList()
        retained.add(next)
        return retained.takeLast(queueLimit)
    }

    private fun writeQueue(queue: List<PodcastLibraryOperation>, scope: String, defaults: AppPreferences) {
        // A failed encode returns early and leaves the stored queue unchanged.
        val value = runCatching { json.encodeToString(queueSerializer, queue.takeLast(queueLimit)) }.getOrNull() ?: return
        defaults.setString(scopedKey(queuePrefix, scope), value)
    }
}
