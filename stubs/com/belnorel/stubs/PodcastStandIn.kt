// Stand-in for the backend's podcast library sync (GET /podcast/library, POST /podcast/history, POST /podcast/likes,
// DELETE /podcast/likes/{id}), which can't be had here: listening history and likes are kept per token in memory, newest
// first, one entry per episode id. Shapes are the app's PodcastLibraryDTO and PodcastLibraryEpisodeDTO (feature/podcast).
package com.belnorel.stubs

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

internal object PodcastStandIn {
    private val history = ConcurrentHashMap<String, CopyOnWriteArrayList<JsonObject>>()
    private val liked = ConcurrentHashMap<String, CopyOnWriteArrayList<JsonObject>>()

    private fun JsonObject.id() = this["id"]?.jsonPrimitive?.contentOrNull

    fun handle(method: String, token: String, path: String, body: JsonElement, reply: (Int, String, JsonElement) -> Unit) {
        val heard = history.getOrPut(token) { CopyOnWriteArrayList() }
        val likes = liked.getOrPut(token) { CopyOnWriteArrayList() }
        when {
            path == "/podcast/library" && method == "GET" -> reply(200, "ok", buildJsonObject {
                put("history", JsonArray(heard.toList()))
                put("liked", JsonArray(likes.toList()))
            })
            (path == "/podcast/history" || path == "/podcast/likes") && method == "POST" -> {
                val episode = body as? JsonObject ?: return reply(400, "请求无效", JsonNull)
                val id = episode.id() ?: return reply(400, "缺少 id", JsonNull)
                val list = if (path == "/podcast/history") heard else likes
                // Heard or liked again, an episode moves to the front instead of being listed twice.
                list.removeIf { it.id() == id }
                list.add(0, episode)
                reply(200, "ok", episode)
            }
            path.startsWith("/podcast/likes/") && method == "DELETE" -> {
                val id = path.removePrefix("/podcast/likes/")
                reply(200, "ok", JsonPrimitive(likes.removeIf { it.id() == id }))
            }
            else -> reply(404, "未提供此接口", JsonNull)
        }
    }
}
